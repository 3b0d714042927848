/*
 * Callbacks GameHall implements so its view can end the app or send UART commands.
 */
package com.belnolia.GameHall;

public interface GameHallListener
{
    void FinishActivity();
	void ControlUART(int n);
	void RestartActivity();
}
