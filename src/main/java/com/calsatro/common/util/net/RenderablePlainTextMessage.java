/*
 * Captures a plain text e-mail's sender, subject, sent date and text at construction and renders
 * them as HTML. Its static renderHeader and escape are also used by RenderableMessage.
 */
package com.calsatro.common.util.net;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * A plain text e-mail, read completely when built, so it stays usable after its folder is closed.
 */
public class RenderablePlainTextMessage implements Renderable {
	private final String _from;
	private final String _subject;
	private final Date _sent;
	private final String _text;

	public RenderablePlainTextMessage(Message msg) throws MessagingException, IOException {
		_from = msg.getFrom() == null ? "" : Arrays.toString(msg.getFrom());
		_subject = msg.getSubject();
		_sent = msg.getSentDate();
		Object content = msg.getContent();
		// A null content becomes empty text; any other content is kept in its toString form.
		_text = content == null ? "" : content.toString();
	}

	/**
	 * The From, Subject and Sent lines, with the HTML special characters escaped.
	 */
	static String renderHeader(String from, String subject, Date sent) {
		return "<b>From:</b> " + escape(from) + "<br><b>Subject:</b> " + escape(subject) + "<br><b>Sent:</b> " + sent + "<br>";
	}

	static String escape(String text) {
		if (text == null)
			return "";
		// Ampersands are replaced first, so the entities added for < and > are not escaped again:
		// "a<b & c" becomes "a&lt;b &amp; c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public String render() {
		return renderHeader(_from, _subject, _sent) + "<pre>" + escape(_text) + "</pre>";
	}
}
