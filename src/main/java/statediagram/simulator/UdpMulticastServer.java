/*
 * Receives text events over a UDP multicast group and can announce a name to that group. The
 * constructor resolves the address, binds a multicast socket to the port and joins the group. open
 * must then create the receive packet before waitForEvent is used, and close leaves the group and
 * releases the socket.
 */
package statediagram.simulator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

public class UdpMulticastServer {
    protected int port;
    /**
     * Receive buffer shared by every packet; datagrams longer than 256 bytes are cut to fit.
     */
    protected byte[] buf = new byte[256];
    DatagramPacket packet;
    InetAddress mcastaddr;
    InetSocketAddress group;
    MulticastSocket clientSocket;
    String address;
    public UdpMulticastServer(int userdefinedIPPort , String address) throws IOException {
 
        this.address = address;
    	this.port = userdefinedIPPort;
    	
    	// The address must be in a valid multicast range (see RFC3171).
    	mcastaddr = InetAddress.getByName(address);
    	group = new InetSocketAddress(mcastaddr, port);
    	clientSocket = new MulticastSocket(port); // must bind receive side
    	try {
    		// A null interface lets the system choose one. If joining fails, the bound socket is
    		// closed before the exception is rethrown, so the port is not left held.
    		clientSocket.joinGroup(new InetSocketAddress(mcastaddr, port),null);
    	} catch (IOException | RuntimeException e) {
    		clientSocket.close();
    		throw e;
    	}
    	clientSocket.getInterface();
    }

    public void open() {
        packet = new DatagramPacket(buf, buf.length);
    }
    
    public void announceName(String name) {
    	// An announcement is the name behind a fixed prefix, sent from a new unbound socket to the
    	// group on the same port the receivers listen on.
    	String encodedName = "__ANNOUNCE__:" + name;
        try (DatagramSocket dsocket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(this.address);
            DatagramPacket _packet = new DatagramPacket(encodedName.getBytes(),
            		encodedName.getBytes().length, address, this.port);
            dsocket.send(_packet);
            dsocket.close();
        } catch (IOException ex) {
            System.err.println("Announcing own name per multicast failed");
        }
    }
    
    public String waitForEvent(){
        String event="";
        try {
        	clientSocket.receive(packet);
		// Receiving blocks until a datagram arrives, and only the received length is decoded,
		// using the platform charset. An empty datagram or a SocketException, as after close,
		// gives an empty string.
		if (packet.getLength() > 0) {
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
        try {
			// A failure to leave the group is ignored so that the socket is still closed.
			clientSocket.leaveGroup(group, null);
		} catch (IOException e) {
			
		}
        clientSocket.close();
    }

}
