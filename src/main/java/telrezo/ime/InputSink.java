/*
 * Host text target: it supplies event dispatchers and settings, applies edits through replaceText,
 * and receives bound keys through sendKeys.
 */
package telrezo.ime;

import dortazo.Dispatcher;

public interface InputSink {
	Dispatcher getKeyEvents();

	void replaceText(int backspaceCount, String text);

	void sendKeys(KeyAction... keys);

	Dispatcher getStateEvents();

	Dispatcher getSelectionEvents();

	Dispatcher getClearEvents();

	InputSettings getSettings();

	Dispatcher getKeyTriggerEvents();
}
