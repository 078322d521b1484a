package com.adventnet.mycomputer.viewer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The connection to the agent. The UI and the output servicer both send, so one writer at a time
 * holds it. Only the reader thread reads.
 */
public class SocketUtility
{

	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	public SocketUtility(String host, int port) throws IOException
	{
		this.socket = new Socket(host, port);
		this.in = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
		this.out = this.socket.getOutputStream();
	}

	public synchronized void send(String message) throws IOException
	{
		this.out.write(message.getBytes("UTF-8"));
		this.out.flush();
	}

	/**
	 * Returns the next line without its '\n', or null at the end of the stream.
	 */
	public String readLine() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = this.in.read()) != '\n')
		{
			if (c == -1)
			{
				return null;
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	public byte[] readBytes(int length) throws IOException
	{
		byte[] bytes = new byte[length];
		this.in.readFully(bytes);
		return bytes;
	}

	public void close() throws IOException
	{
		this.socket.close();
	}

}
