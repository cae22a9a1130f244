package com.cyrovo.contacts.data;

/**
 * One keypad key: the text it shows and enters, and a type where -1 marks an empty key.
 */
public class PasscodeItem
{
	private String value;
	private int type;

	public PasscodeItem(String value, int type)
	{
		this.value = value;
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	/**
	 * The key's text, which is what a tap appends to the entered passcode.
	 */
	@Override
	public String toString() {
		return value;
	}
}
