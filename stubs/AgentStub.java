/*
 * Stand-in for the remote agent (the program on the remote computer that captures its screen and
 * takes input), not a real agent: on this machine's loopback it accepts one viewer, prints every
 * line the viewer sends, and sends what it reads on its standard input. Each line goes as it is,
 * except "IMAGE file x1 y1 x2 y2 type" and "CURSORIMAGE file x y", which go with the file's
 * length and bytes. At the end of its input it closes the connection.
 * Run: java stubs/AgentStub.java PORT
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AgentStub
{

	public static void main(String[] args) throws Exception
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
		final Socket socket = server.accept();
		System.out.println("viewer connected");
		new Thread()
		{
			public void run()
			{
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					String line;
					while (null != (line = in.readLine()))
					{
						System.out.println(new StringBuffer().append("viewer: ").append(line).toString());
					}
					System.out.println("viewer closed the connection");
				}
				catch (Exception e)
				{
					System.out.println(new StringBuffer().append("connection ended: ").append(e).toString());
				}
			}
		}.start();
		OutputStream out = socket.getOutputStream();
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (null != (line = stdin.readLine()))
		{
			String[] f = line.split(" ");
			byte[] data = null;
			if ("IMAGE".equals(f[0]) && f.length == 7)
			{
				data = Files.readAllBytes(Paths.get(f[1]));
				line = new StringBuffer().append("IMAGE ").append(f[2]).append(' ').append(f[3]).append(' ').append(f[4]).append(' ').append(f[5]).append(' ').append(f[6]).append(' ').append(data.length).toString();
			}
			else if ("CURSORIMAGE".equals(f[0]) && f.length == 4)
			{
				data = Files.readAllBytes(Paths.get(f[1]));
				line = new StringBuffer().append("CURSORIMAGE ").append(f[2]).append(' ').append(f[3]).append(' ').append(data.length).toString();
			}
			out.write(new StringBuffer().append(line).append('\n').toString().getBytes("UTF-8"));
			if (null != data)
			{
				out.write(data);
			}
			out.flush();
		}
		socket.close();
		server.close();
	}

}
