/*
 * Subclasses the AndroidX FileProvider unchanged, giving the app its own provider class.
 */
package com.cyrovo.contacts.data;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
