package statediagram.graphicaleditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import codegen.Glue;
import codegen.Main;

/**
 * Opens the main window the way codegen.Main does (parse the flags, create the Glue, call
 * startGui on the Swing thread) and finds components in it. Needs a display (xvfb-run).
 */
final class MainViewStarter {

	private MainViewStarter() {
	}

	static MainView start(String... args) throws Exception {
		Method parse = Main.class.getDeclaredMethod("parseCommandLineArgs", String[].class);
		parse.setAccessible(true);
		parse.invoke(null, (Object) args);
		Field glue = Main.class.getDeclaredField("glue");
		glue.setAccessible(true);
		glue.set(null, new Glue());

		List<Frame> before = Arrays.asList(Frame.getFrames());
		onEdt(() -> {
			Main.startGui(Main.outputfile, Main.inputfile);
			return null;
		});
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainView && f.isVisible() && !before.contains(f))
				return (MainView) f;
		}
		throw new AssertionError("Main.startGui opened no window");
	}

	/** Runs the call on the Swing thread and waits for its result. */
	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/** The first component of the type (depth first) that matches. */
	static <T> T find(Component c, Class<T> type, Predicate<T> match) {
		if (type.isInstance(c) && match.test(type.cast(c)))
			return type.cast(c);
		Component[] children = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents()
				: (c instanceof Container) ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T found = find(child, type, match);
			if (found != null)
				return found;
		}
		return null;
	}

	static JMenuItem menuItem(MainView view, String text) {
		JMenuBar bar = view.getJMenuBar();
		return find(bar, JMenuItem.class, i -> text.equals(i.getText()));
	}

	/** Polls the condition on the Swing thread until it holds or the time is up. */
	static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (onEdt(condition))
				return true;
			Thread.sleep(50);
		}
		return onEdt(condition);
	}
}
