/*
 * Turns a MIME e-mail into an HTML fragment. The constructor walks the part tree once through
 * collect, sorting its leaves into body fragments and attachments. render then joins the header
 * shared with RenderablePlainTextMessage, the bodies in message order, and one line per
 * attachment.
 */
package com.calsatro.common.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * A MIME e-mail, read completely when built: its text and HTML parts and its attachments (names
 * only, or also their data when asked), so it stays usable after its folder is closed.
 */
public class RenderableMessage implements Renderable {
	private final String _from;
	private final String _subject;
	private final Date _sent;
	private final List<String> _bodies = new ArrayList<String>();
	private final Map<String, byte[]> _attachments = new LinkedHashMap<String, byte[]>();

	public RenderableMessage(Message msg, boolean populateAttachments) throws MessagingException, IOException {
		_from = msg.getFrom() == null ? "" : Arrays.toString(msg.getFrom());
		_subject = msg.getSubject();
		_sent = msg.getSentDate();
		collect(msg, populateAttachments);
	}

	private void collect(Part part, boolean populateAttachments) throws MessagingException, IOException {
		// Multiparts are walked depth first, so bodies and attachments keep their order in the
		// message.
		if (part.isMimeType("multipart/*")) {
			Multipart multi = (Multipart) part.getContent();
			for (int i = 0; i < multi.getCount(); i++)
				collect(multi.getBodyPart(i), populateAttachments);
		} else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null) {
			byte[] data = null;
			if (populateAttachments) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				part.getDataHandler().writeTo(bos);
				data = bos.toByteArray();
			}
			// Keyed by file name. A second attachment with the same name replaces the first one's
			// data but keeps its place; a nameless attachment is stored under null, which render
			// shows as an empty name.
			_attachments.put(part.getFileName(), data);
		} else if (part.isMimeType("text/html")) {
			// HTML bodies are reduced to the relaxed Jsoup whitelist, which drops scripts and any
			// other tags outside it, before they are inlined into the fragment.
			_bodies.add(Jsoup.clean(part.getContent().toString(), Whitelist.relaxed()));
		} else if (part.isMimeType("text/*")) {
			// Other text is escaped and keeps its line layout inside pre; parts of any other type
			// are dropped.
			_bodies.add("<pre>" + RenderablePlainTextMessage.escape(part.getContent().toString()) + "</pre>");
		}
	}

	public String render() {
		StringBuilder html = new StringBuilder(RenderablePlainTextMessage.renderHeader(_from, _subject, _sent));
		for (String body : _bodies)
			html.append(body);
		for (Map.Entry<String, byte[]> attachment : _attachments.entrySet()) {
			html.append("<br><i>Attachment: ").append(RenderablePlainTextMessage.escape(attachment.getKey()));
			// Data is null unless attachments were populated, so a size such as " (2048 bytes)"
			// appears only then.
			if (attachment.getValue() != null)
				html.append(" (").append(attachment.getValue().length).append(" bytes)");
			html.append("</i>");
		}
		return html.toString();
	}
}
