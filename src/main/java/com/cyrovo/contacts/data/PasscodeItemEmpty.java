package com.cyrovo.contacts.data;

public class PasscodeItemEmpty extends PasscodeItem
{
	/**
	 * Fixed to a null value and type -1, with no other state.
	 */
	public PasscodeItemEmpty()
	{
		super(null, -1);
	}
}
