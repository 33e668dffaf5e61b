package activitydiagram.parser;

import activitydiagram.model.ActivityModel;

import codegen.CodegenException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import tools.StringTools;

public abstract class ActivityParser {

	private List<ActivityModel> models = new ArrayList<ActivityModel>();

	// node counter
	protected int actionCounter = 0;
	/**
	 * Counters belong to the parser instance and are never reset here, so generated names keep
	 * rising across everything one instance parses.
	 */
	protected int choiceCounter = 0;
	protected int mergeCounter = 0;
	protected int finalCounter = 0;
	protected int initialCounter = 0;

	/**
	 * Filled by the tool-specific readers and consumed by processNotes.
	 */
	protected List<Comment> comments = new ArrayList<Comment>();

	protected class Comment {

		/**
		 * All three fields must be non-null; new String(null) throws NullPointerException.
		 */
		Comment(Comment c) {
			text = new String(c.text);
			id = new String(c.id);
			idRef = new String(c.idRef);
		}

		Comment() {
		}

		String text;
		String id;
		String idRef;
	}

	/**
	 * loads a xmi model given as filename into an XML element document
	 * 
	 * @param filename
	 *            path to xmi document
	 * @return XML document representing the xmi document
	 * @throws JDOMException
	 * @throws IOException
	 */
	protected Element loadModel(String filename) throws JDOMException,
			IOException {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// External entities and external DTDs are not loaded, so parsing reads only the named
		// file.
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document jdomDoc = builder.build(filename);
		return jdomDoc.getRootElement();
	}// loadModel

	public abstract void parse(String filename) throws CodegenException;

	public List<ActivityModel> getModels() {
		return models;
	}

	public void addModel(ActivityModel model) {
		models.add(model);
	}

	protected void processNotes(ActivityModel model) {
		for (Comment comment : this.comments) {

			String text = comment.text;
			// Comments without text are reported and skipped.
			if (text == null) {
				System.err
						.println("M2007 Info: Comment without (body) content found in the model file.");
				continue;
			}

			String firstLine = StringTools.readline(text);
			// Only comments whose first line starts with activity_header: are used; the remaining
			// text becomes the header.
			String rest = text.substring(firstLine.length());

			if (firstLine.startsWith("activity_header:")) {
				rest = rest.replaceAll("&gt;", ">");
				rest = rest.replaceAll("&lt;", "<");
				// &amp; is decoded last so escaped sequences stay literal: "&amp;lt;" becomes
				// "&lt;", not "<".
				rest = rest.replaceAll("&amp;", "&");
				rest = StringTools.changeEolEscapeSequence(rest);
				model.setHeader(rest);
			}
		}// foreach comment
	}
}// class
