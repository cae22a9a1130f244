package com.cyrovo.contacts.data;

public class PasscodeItemIOS extends PasscodeItem
{
	private String characters;

	/**
	 * Adds a characters string alongside the value and type kept by PasscodeItem.
	 */
	public PasscodeItemIOS(String value, int type, String characters)
	{
		super(value, type);
		this.characters = characters;
	}

	public String getCharacters() {
		return characters;
	}
}
