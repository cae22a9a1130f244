package com.cyrovo.contacts.data;

public class PasscodeItemIOS extends PasscodeItem
{
	private String characters;

	/**
	 * Adds a characters string alongside the image and number kept by PasscodeItem.
	 */
	public PasscodeItemIOS(String image, int number, String characters)
	{
		super(image, number);
		this.characters = characters;
	}

	public String getCharacters() {
		return characters;
	}
}
