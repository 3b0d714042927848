/*
 * Stand-in for the TV box's UART service (com.amlogic.uartservice): its binder prints each value
 * that it is sent (4 3D off, 5 left-right, 6 up-down) instead of sending it to the TV.
 */
package com.amlogic.uartservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UartService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return new MyUartService.Stub()
		{
			@Override
			public void sendData(int n)
			{
				System.out.println("UartService: sendData " + n);
			}
		};
	}
}
