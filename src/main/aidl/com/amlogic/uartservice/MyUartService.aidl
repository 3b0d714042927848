package com.amlogic.uartservice;

interface MyUartService
{
	void sendData(int n);
}
