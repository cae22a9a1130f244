package com.cyrovo.contacts.data;

/**
 * Entry type of the call-log file list. Its callers only hold it in a list, so it has no state.
 */
public class CallLogsFiles {
}
