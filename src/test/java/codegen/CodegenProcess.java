package codegen;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs a command (codegen.Main in a forked JVM, as a user runs it, or a compiler)
 * in a folder and keeps its exit code and output.
 */
public final class CodegenProcess {
	public final int exitCode;
	public final String out;
	public final String err;

	private CodegenProcess(int exitCode, String out, String err) {
		this.exitCode = exitCode;
		this.out = out;
		this.err = err;
	}

	/** Runs codegen.Main with the given arguments in dir, feeding stdin (may be null). */
	public static CodegenProcess codegen(File dir, String stdin, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "codegen.Main"));
		cmd.addAll(Arrays.asList(args));
		return run(dir, stdin, cmd.toArray(new String[0]));
	}

	/** Runs any command in dir, feeding stdin (may be null). */
	public static CodegenProcess run(File dir, String stdin, String... cmd) throws Exception {
		File outFile = File.createTempFile("out", ".txt");
		File errFile = File.createTempFile("err", ".txt");
		Process p = new ProcessBuilder(cmd).directory(dir)
				.redirectOutput(outFile).redirectError(errFile).start();
		try (OutputStream in = p.getOutputStream()) {
			if (stdin != null)
				in.write(stdin.getBytes(StandardCharsets.ISO_8859_1));
		}
		if (!p.waitFor(180, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IOException("timeout: " + String.join(" ", cmd));
		}
		CodegenProcess r = new CodegenProcess(p.exitValue(), Files.readString(outFile.toPath(), StandardCharsets.ISO_8859_1),
				Files.readString(errFile.toPath(), StandardCharsets.ISO_8859_1));
		outFile.delete();
		errFile.delete();
		return r;
	}

	/** Copies a test resource (e.g. "models/oven.xml") into dir and returns the copy. */
	public static File resource(String name, File dir) throws IOException {
		File target = new File(dir, new File(name).getName());
		try (var in = CodegenProcess.class.getResourceAsStream("/" + name)) {
			if (in == null)
				throw new IOException("no test resource " + name);
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return target;
	}

	@Override
	public String toString() {
		return "exit " + exitCode + "\n--- stdout\n" + out + "\n--- stderr\n" + err;
	}
}
