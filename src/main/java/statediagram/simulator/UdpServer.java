/*
 * Receives text events as UDP datagrams on a local port, with the same open, waitForEvent and
 * close cycle as the multicast receiver but on a plain datagram socket.
 */
package statediagram.simulator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpServer {
    protected int port;
    protected DatagramSocket socket = null;
    protected byte[] buf = new byte[256];
    DatagramPacket packet;
    public UdpServer(int port) throws IOException {
    	this.port = port;
        socket = new DatagramSocket(this.port);
    }
    public void setPort(int userdefinedIPPort) throws IOException {
    	
        this.port = userdefinedIPPort;
        // The old socket is closed before the new one is bound, so if binding fails the server
        // holds no open socket.
        if (socket != null) {
            socket.close();
        }
        socket = new DatagramSocket(this.port);
    }

    public void open() {
        packet = new DatagramPacket(buf, buf.length);
    }

    public String waitForEvent(){
        String event="";

        try {
			socket.receive(packet);
		if (packet.getLength() > 0) {
			// Only the received bytes are decoded, and a datagram above 256 bytes is cut to the
			// buffer. A SocketException, as after close, returns an empty string.
			event = new String(packet.getData(),0,packet.getLength());
		}
	    }
	    catch (java.net.SocketException ex)
	    {
	    	event = "";
	    }
	    catch (IOException ex) {
	        System.out.println("E1: Error receving UDP packed.");
	    }
        return event;
    }

    public void close() {
        socket.close();
    }

}
