/*
 * Starts the main window as a simulator on a model resource, listening on a UDP port picked for
 * each test. Each test drives the simulation through the Start toggle, a UDP datagram, a timer or
 * the event list. The innermost active states are read by reflection from MainView's private
 * simulation field, always on the Swing thread through onEdt. Changes that happen asynchronously
 * are polled with MainViewStarter.waitFor. After each test the simulation is stopped if it is
 * running and the window is disposed.
 */
package statediagram.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static statediagram.graphicaleditor.MainViewStarter.find;
import static statediagram.graphicaleditor.MainViewStarter.onEdt;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenProcess;
import statediagram.simulator2.HsmSimulation2;

/**
 * The main window as simulator (-S): events that arrive over UDP and timer events drive the
 * simulated machine (runs under xvfb-run).
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class MainViewSimulationTest {

	@TempDir
	File dir;

	MainView view;
	int port;

	@BeforeEach
	void openWindow() throws Exception {
		File model = CodegenProcess.resource("models/gui_sim.xml", dir);
		// Port 0 lets the system choose a free port; the socket is closed at once so the simulator
		// can bind the same number.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		view = MainViewStarter.start("-S", "-p", "SSC", "-port", String.valueOf(port), model.getPath());
	}

	@AfterEach
	void closeWindow() throws Exception {
		onEdt(() -> {
			// A selected toggle means the simulation runs; clicking it stops the simulation before
			// the window goes away.
			JToggleButton start = startButton();
			if (start.isSelected())
				start.doClick();
			view.dispose();
			return null;
		});
	}

	@Test
	void anEventSentByUdpChangesTheActiveState() throws Exception {
		onEdt(() -> {
			startButton().doClick();
			return null;
		});
		assertEquals(List.of("Idle"), onEdt(this::activeStates));

		// The datagram payload is just the event name as ASCII bytes.
		byte[] event = "evGo".getBytes(StandardCharsets.US_ASCII);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(event, event.length, InetAddress.getByName("127.0.0.1"), port));
		}
		// The datagram is handled asynchronously, so the state is polled for up to 10 s instead of
		// being read once.
		assertTrue(MainViewStarter.waitFor(() -> activeStates().equals(List.of("Running")), 10000),
				"still in " + onEdt(this::activeStates));
	}

	@Test
	void aTimerEventFiresByItself() throws Exception {
		// Idle's entry code has a timer command at the start of a line and one after "//".
		onEdt(() -> {
			// Timers are switched on before Start is clicked, and no event is sent afterwards.
			find(view, JCheckBox.class, c -> "Activate Timers".equals(c.getText())).setSelected(true);
			startButton().doClick();
			return null;
		});
		// It starts a 300 ms timer that sends evTick.
		assertEquals(List.of("Idle"), onEdt(this::activeStates));
		// Ticked can only be reached here through the timer, since the test sends nothing itself.
		assertTrue(MainViewStarter.waitFor(() -> activeStates().equals(List.of("Ticked")), 10000),
				"still in " + onEdt(this::activeStates));
	}

	@Test
	void theEventListShowsTheTransitionsNotYetTaken() throws Exception {
		// The event list is found by its component name, not by any visible text.
		JTree events = find(view, JTree.class, t -> "Event List".equals(t.getName()));
		onEdt(() -> {
			startButton().doClick();
			view.eventHandleEventTreeClicked("evGo");
			return null;
		});
		// After evGo has been taken, the tooltip must still list evTick as remaining and no longer
		// mention evGo.
		String tip = onEdt(events::getToolTipText);
		assertTrue(tip != null && tip.contains("Remaining transitions:") && tip.contains("evTick"), tip);
		assertFalse(tip.contains("evGo"), tip);
	}

	private JToggleButton startButton() {
		// Both labels are accepted because the toggle's text switches between Start and Stop as
		// the simulation runs.
		return find(view, JToggleButton.class, b -> "Start".equals(b.getText()) || "Stop".equals(b.getText()));
	}

	/** The innermost active states of the running simulator; call it on the Swing thread. */
	private List<String> activeStates() throws Exception {
		// getDeclaredField looks only at fields declared in MainView itself, and the cast fails if
		// the field holds anything but HsmSimulation2.
		Field f = MainView.class.getDeclaredField("simulation");
		f.setAccessible(true);
		return ((HsmSimulation2) f.get(view)).getInnermostActiveStateNames();
	}
}
