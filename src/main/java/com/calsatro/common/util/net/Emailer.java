/*
 * Sends plain-text or attachment-carrying mail over SMTP, and reads or moves mailbox messages over
 * POP3 and IMAP through JavaMail, all as static calls. Every send overload ends in one of two
 * Properties-based sends. Those build a MimeMessage and hand it to Transport. Readers connect a
 * Store and open the inbox or a named folder. They then either return Renderable wrappers for the
 * newest messages or walk messages in batches of 100 through a MessageVisitor or MessageMover. The
 * batch loops close the folder after each batch, which commits flag changes, reopen it while
 * messages remain, and shift their position for any expunged messages.
 */
package com.calsatro.common.util.net;

import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.Stoppable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Emailer{
	private static final Log logger = LogFactory.getLog(Emailer.class);
	public static final String INBOX = "INBOX";
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private Emailer(){/*nothing*/}
	
	public interface MessageVisitor{
		/**
		 * Called for every Message.
		 * @param msg The Message.
		 * @param i The current index within the total, 1-based.
		 * @param total The size of the total collection of messages, 1-based.
		 * @return True to continue, false to stop processing messages.
		 */
		public boolean visitMessage(Message msg, int i, int total);
	}
	
	public interface MessageMover{
		/**
		 * Called for every Message.
		 * @param msg The Message.
		 * @param i The current index within the total, 1-based.
		 * @param total The size of the total collection of messages, 1-based.
		 * @return True if the Message should be moved, false if not.
		 */
		public boolean moveMessage(Message msg, int i, int total);
	}
	
	/**
	 * Hands back the same username and password for every authentication request the mail session
	 * makes.
	 */
	public static class SimpleAuthenticator extends Authenticator{
		private String
			_username,
			_password;
		
		public SimpleAuthenticator(String username, String password){
			_username = username;
			_password = password;
		}

		protected final PasswordAuthentication getPasswordAuthentication(){
			return new PasswordAuthentication(_username,_password);
		}
	}
	
	/**
	 * Sends a simple TEXT email.
	 * @param smtpHost
	 * @param smtpPort
	 * @param fromAddress
	 * @param toAddres
	 * @param subject
	 * @param body
	 * @throws Exception
	 */
	public static void sendEmail(String smtpHost, int smtpPort, String fromAddress, String toAddres, String subject, String body) throws Exception {
		// Passes a null Authenticator, so the session is built without SMTP authentication.
		sendEmail(smtpHost,smtpPort,fromAddress,toAddres,subject,body,null);
	}
	
	/**
	 * Builds session properties from host and port, and turns on mail.smtp.auth only when an
	 * Authenticator is given.
	 */
	public static void sendEmail(String smtpHost, int smtpPort, String fromAddress, String toAddres, String subject, String body, Authenticator auth) throws MessagingException {
		Properties sessionProps = new Properties();
		sessionProps.put("mail.smtp.host",smtpHost);
		// The port is stored as a String because Properties.getProperty returns null for
		// non-String values.
		sessionProps.put("mail.smtp.port",Integer.toString(smtpPort));
		if( auth != null )
			sessionProps.put("mail.smtp.auth",("true"));
		
		sendEmail(sessionProps, fromAddress, toAddres, subject, body, auth);
	}

	/**
	 * Same property setup as the text-only overload, then hands the attachments on; a null or
	 * empty list ends up as a plain text message.
	 */
	public static void sendEmail(String smtpHost, int smtpPort, String fromAddress, String toAddres, String subject, String body, List<? extends DataSource> attachments, Authenticator auth) throws MessagingException {
		Properties sessionProps = new Properties();
		sessionProps.put("mail.smtp.host",smtpHost);
		sessionProps.put("mail.smtp.port",Integer.toString(smtpPort));
		if( auth != null )
			sessionProps.put("mail.smtp.auth",("true"));
		
		sendEmail(sessionProps, fromAddress, toAddres, subject, body, attachments, auth);
	}
	
	/**
	 * Sends a simple TEXT email.
	 * @param sessionProps
	 * @param fromAddress
	 * @param toAddres
	 * @param subject
	 * @param body
	 * @throws Exception
	 */
	public static void sendEmail(Properties sessionProps, String fromAddress, String toAddres, String subject, String body) throws Exception{
		sendEmail(sessionProps,fromAddress,toAddres,subject,body,null);
	}
	
	/**
	 * Session.getInstance makes a new session on each call, so no settings carry over between
	 * sends. InternetAddress throws an AddressException, a MessagingException, for a malformed
	 * from or to address. There is exactly one TO recipient, and the sent date is the current
	 * time.
	 */
	public static void sendEmail(Properties sessionProps, String fromAddress, String toAddres, String subject, String body, Authenticator auth) throws MessagingException {
		Session session = Session.getInstance(sessionProps, auth);
		MimeMessage m = new MimeMessage( session );
		m.setFrom( new InternetAddress( fromAddress ) );
		m.setRecipients( Message.RecipientType.TO, new Address[]{ new InternetAddress( toAddres ) } );
		m.setSubject( subject );
		m.setSentDate( new Date() );
		m.setContent( body, "text/plain" );
		Transport.send( m );
	}

	public static void sendEmail(Properties sessionProps, String fromAddress, String toAddres, String subject, String body, List<? extends DataSource> attachments, Authenticator auth) throws MessagingException {
		// Null or empty attachments go to the text-only send, so the message is not wrapped in a
		// multipart.
		if( attachments == null || attachments.isEmpty() ) {
			sendEmail( sessionProps, fromAddress, toAddres, subject, body, auth);
		} else {
			Session session = Session.getInstance(sessionProps, auth);
			MimeMessage m = new MimeMessage( session );
			m.setFrom( new InternetAddress( fromAddress ) );
			m.setRecipients( Message.RecipientType.TO, new Address[]{ new InternetAddress( toAddres ) } );
			m.setSubject( subject );
			m.setSentDate( new Date() );
			// The body text becomes the first part of the multipart, ahead of every attachment.
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(body);
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart( messageBodyPart );
			
			// Each DataSource becomes its own part, read through a DataHandler and named by its
			// getName. The list order is kept.
			for( DataSource ds : attachments ) {
				messageBodyPart = new MimeBodyPart();
				messageBodyPart.setDataHandler(new DataHandler(ds));
				messageBodyPart.setFileName(ds.getName());
				multipart.addBodyPart(messageBodyPart);
			}
			m.setContent(multipart);
			Transport.send( m );
		}
	}
	
	/**
	 * Integer.MAX_VALUE as the count makes min(count, total) equal the folder total, so every
	 * inbox message is fetched.
	 */
	public static ArrayList<Renderable> fecthPop3Email(boolean populateAttachments, String emailHost, final String username,final String password, final Stoppable stopper, final ProgressListener listener) throws MessagingException, IOException{
		return fecthPop3Email(new Properties(), Integer.MAX_VALUE, populateAttachments, emailHost, username, password, stopper, listener);
	}
	
	public static ArrayList<Renderable> fecthPop3Email(int numMostRecentToFetch, boolean populateAttachments, String emailHost, final String username,final String password, final Stoppable stopper, final ProgressListener listener) throws MessagingException, IOException{
		return fecthPop3Email(new Properties(), numMostRecentToFetch, populateAttachments, emailHost, username, password, stopper, listener);
	}
	
	/**
	 * A count of zero or less returns an empty list before any connection is made.
	 */
	public static ArrayList<Renderable> fecthPop3Email(Properties sessionProps, int numMostRecentToFetch, boolean populateAttachments, String emailHost, final String username,final String password, final Stoppable stopper, final ProgressListener listener) throws MessagingException, IOException{
		if( numMostRecentToFetch < 1 )
			return new ArrayList<Renderable>(0);
		
		// No Authenticator is used; the credentials go straight to store.connect.
		Session session = Session.getInstance(sessionProps, null);
		Store store = session.getStore("pop3");
		store.connect(emailHost, username, password);

		Folder folder = store.getFolder("INBOX");
		folder.open(Folder.READ_ONLY);
		int numMsgs = folder.getMessageCount();
		int numToLoad = Math.min(numMsgs, numMostRecentToFetch);
		// Takes the newest numToLoad messages by number. Example: with 250 messages and a count of
		// 10, numToLoad is 10 and the range is 241..250.
		Message msgs[] = folder.getMessages(numMsgs - numToLoad + 1, numMsgs);
		ArrayList<Renderable> msgsArr = new ArrayList<Renderable>(numToLoad);
		try{
			int count = 0;
			int j;
			int numToRead = Math.min(numMostRecentToFetch, numMsgs);
			// stopper.throwIfDead is checked before each message; any exception leaving the loop
			// still passes through the finally block that closes folder and store.
			for(j=0; j<numToLoad; j++){stopper.throwIfDead();
				msgsArr.add(buildRenderableMessage(msgs[j],populateAttachments));
				count++;
				// The percentage is count / numToRead * 100, so message 5 of 10 reports 50. The
				// text uses numMsgs, the folder total, so with 250 messages it reads "Read 5 / 250
				// messages."
				listener.updateProgress( (float) count / (float) numToRead * 100f, "Read " + count + " / " + numMsgs + " messages.");
				if( count == numMostRecentToFetch )
					break;
			}
		}finally{
			// close(false) ends the read-only session without expunging anything.
			folder.close(false);
			store.close();
		}
		return msgsArr;
	}

	/**
	 * Picks the wrapper by content-type prefix, so "text/plain; charset=UTF-8" also gets
	 * RenderablePlainTextMessage. Every other type gets RenderableMessage, the only wrapper that
	 * receives populateAttachments.
	 */
	public static Renderable buildRenderableMessage(Message msg, boolean populateAttachments) throws MessagingException, IOException{
		if( msg.getContentType().startsWith("text/plain") )
			return new RenderablePlainTextMessage(msg);
		
		return new RenderableMessage(msg, populateAttachments);
	}
	
	/**
	 * 
	 * @param emailHost
	 * @param username
	 * @param password
	 * @param visitor
	 * @throws MessagingException
	 * @throws IOException
	 * @see #fecthPop3Email(Properties, int, String, String, String, MessageVisitor)
	 */
	public static void fecthPop3Email(String emailHost, final String username,final String password, final MessageVisitor visitor) throws MessagingException, IOException{
		// Visits the whole inbox from message 1 with empty session properties, read-only and
		// without expunging, through the overload chain.
		fecthPop3Email(new Properties(), 1, emailHost, username, password, visitor);
	}
	
	public static void fecthPop3Email(Properties sessionProps, int startAt, String emailHost, final String username,final String password, final MessageVisitor visitor) throws MessagingException, IOException{
		fecthPop3Email(sessionProps, startAt, emailHost, username, password, false, false, visitor);
	}
	
	/**
	 * Visits inbox messages from startAt to the end in batches of up to 100. The visitor gets
	 * totalCount, which keeps the original numbering even after expunges renumber the folder, and
	 * origiTotal, the count at first open. Returning false stops at once, and the finally block
	 * closes the folder and store. Read-write mode lets the visitor set flags such as DELETED, and
	 * close(expungeOnClose) commits them.
	 */
	public static void fecthPop3Email(Properties sessionProps, int startAt, String emailHost, final String username,final String password, boolean openReadWrite, boolean expungeOnClose, final MessageVisitor visitor) throws MessagingException, IOException{
		Session session = Session.getInstance(sessionProps, null);
		Store store = session.getStore("pop3");
		store.connect(emailHost, username, password);

		Folder folder = store.getFolder("INBOX");
		folder.open(openReadWrite?Folder.READ_WRITE:Folder.READ_ONLY);
		int origiTotal, numMsgs;
		origiTotal = numMsgs = folder.getMessageCount();
		boolean folderOpen = true;
		try{
			// startAt below 1 is treated as 1, since message numbers start at 1.
			int count = Math.max(1, startAt);
			int totalCount = count;
			int bufferSize = 100;
			while( count <= numMsgs ){
				// Example: count 1 gives batch 1..100; count 201 with 250 messages gives 201..250.
				int end = (count+bufferSize-1);
				if( end > numMsgs )
					end = numMsgs;
				int numDeleted = 0;
				Message[] msgs = folder.getMessages(count, end);
				for( Message msg : msgs){
					if( !visitor.visitMessage(msg, totalCount, origiTotal) )
						return;
					count++;
					totalCount++;
					
					// Read after the visitor returns, so a DELETED flag the visitor sets counts
					// toward the shift applied after reopening.
					Flags flags = msg.getFlags();
					if( flags.contains(Flags.Flag.DELETED) ){
						numDeleted++;
					}
				}
				logger.info("Committing any changes made to last batch of "+msgs.length + " messages...");
				// Closing commits this batch's flag changes and, with expungeOnClose, removes
				// messages flagged deleted.
				folder.close(expungeOnClose);
				folderOpen = false;
				// The reopen happens only while the old total shows messages left, and numMsgs is
				// then reread so the next batches use the new count.
				if( count <= numMsgs ){
					folder = store.getFolder("INBOX");
					folder.open(openReadWrite?Folder.READ_WRITE:Folder.READ_ONLY);
					folderOpen = true;
					numMsgs = folder.getMessageCount();
					// When expungeOnClose is set, the messages flagged deleted were expunged on
					// close, which shifts later messages down. For example, if 100 messages are
					// visited and 3 are deleted, the old message 101 is now number 98.
					if( expungeOnClose )
						count = count - numDeleted;
				}
			}
		}finally{
			// folderOpen tells the finally block whether a folder is still open, because the loop
			// closes it between batches.
			if( folderOpen )
				folder.close(expungeOnClose);
			store.close();
		}
	}

	/**
	 * Tries the full folder name first, then a direct child of INBOX with that simple name. When
	 * neither exists, the handle from the first lookup is returned, so a caller can get a folder
	 * whose exists() is false.
	 */
	private static Folder locateImapFolder(Store store, String folderName) throws Exception {
		Folder folder = store.getFolder(folderName);
    	if( folder != null && folder.exists() )
    		return folder;
		
		Folder inbox = store.getFolder("INBOX");
		if( inbox != null ){
			for( Folder possibleFolder : inbox.list() ){
				if( possibleFolder.getName().equals(folderName) ){
					folder = possibleFolder;
					break;
				}
			}
		}
		if( folder == null )
			throw new Exception("Unable to locate folder: "+folderName);
		return folder;
	}
	
	/**
	 * Will retrieve messages starting at 'startAt' - if there are no matching 
	 * messages, the visitor will NOT be called.
	 * @param sessionProps
	 * @param startAt From 1 (first message) to total
	 * @param emailHost
	 * @param username
	 * @param password
	 * @param folderName
	 * @param openReadWrite
	 * @param expungeOnClose
	 * @param visitor
	 * @throws Exception
	 */
	public static void fecthIMapEmail(Properties sessionProps, int startAt, String emailHost, final String username,final String password, String folderName, boolean openReadWrite, boolean expungeOnClose, final MessageVisitor visitor) throws Exception{
		// Writes mail.store.protocol into the caller's Properties object, so the change is still
		// there after return.
		sessionProps.setProperty("mail.store.protocol","imap");
		Session session = Session.getInstance(sessionProps, null);
		Store store = session.getStore("imap");
		store.connect(emailHost, username, password);

    	// Found through locateImapFolder, so the name may also match a subfolder of INBOX.
    	Folder folder = locateImapFolder(store, folderName);
        folder.open(openReadWrite?Folder.READ_WRITE:Folder.READ_ONLY);
		int origiTotal, numMsgs;
		origiTotal = numMsgs = folder.getMessageCount();
		boolean folderOpen = true;
		try{
			int count = Math.max(1, startAt);
			int totalCount = count;
			int bufferSize = 100;
			while( count <= numMsgs ){
				int end = (count+bufferSize-1);
				if( end > numMsgs )
					end = numMsgs;
				int numDeleted = 0;
				Message[] msgs = folder.getMessages(count, end);
				for( Message msg : msgs){
					if( !visitor.visitMessage(msg, totalCount, origiTotal) )
						return;
					count++;
					totalCount++;
					
					Flags flags = msg.getFlags();
					if( flags.contains(Flags.Flag.DELETED) ){
						numDeleted++;
					}
				}
				logger.info("Committing any changes made to last batch of "+msgs.length + " messages...");
				folder.close(expungeOnClose);
				folderOpen = false;
				if( count <= numMsgs ){
                	// Looking the folder up again by name gives a fresh Folder handle for the next
                	// batch.
                	folder = locateImapFolder(store, folderName);
                    folder.open(openReadWrite?Folder.READ_WRITE:Folder.READ_ONLY);
					folderOpen = true;
					numMsgs = folder.getMessageCount();
					// Same renumbering shift for expunged messages as in the POP3 loop.
					if( expungeOnClose )
						count = count - numDeleted;
				}
			}
		}finally{
			if( folderOpen )
				folder.close(expungeOnClose);
			store.close();
		}
	}
	
	/**
	 * Will move the specified messages from a source folder to a destination folder.
	 * @param sessionProps
	 * @param sourceFolder
	 * @param destFolder
	 * @param emailHost
	 * @param username
	 * @param password
	 * @param mover
	 */
	public static void moveIMapEmail(Properties sessionProps, String sourceFolder, String destFolder, String emailHost, final String username,final String password, final MessageMover mover) throws Exception{
		sessionProps.setProperty("mail.store.protocol","imap");
		Session session = Session.getInstance(sessionProps, null);
		Store store = session.getStore("imap");
		store.connect(emailHost, username, password);

    	Folder folder = locateImapFolder(store, sourceFolder);
        folder.open(Folder.READ_WRITE);
		int origiTotal, numMsgs;
		origiTotal = numMsgs = folder.getMessageCount();
        // A single DELETED flag set, reused for every moved message.
        Flags deleted = new Flags(Flags.Flag.DELETED);
        // The destination is located on the first move and reused across all later batches. If
        // nothing is moved, no lookup or create happens.
        Folder dfolder = null;
		boolean folderOpen = true;
		try{
			int totalCount = 1;
			int count = totalCount;
			int bufferSize = 100;
			while( count <= numMsgs ){
				int end = (count+bufferSize-1);
				if( end > numMsgs )
					end = numMsgs;
				int numMovedDeleted = 0;
				logger.info("Loading batch of "+(end-count+1) + " messages...");
				Message[] msgs = folder.getMessages(count,end);
				for( Message msg : msgs){
					if( mover.moveMessage(msg, totalCount, origiTotal) ){
						// get the desired folder
			    		if( dfolder == null ) {
				    		dfolder = locateImapFolder(store, destFolder);
				    		// Needed because locateImapFolder can return a handle for a folder
				    		// that does not exist yet.
				    		if( !dfolder.exists() )
					    		dfolder.create(Folder.HOLDS_MESSAGES);
			    		}
			    		
						// move the message
				        Message[] msgHolder = {msg};
				        // Copy, then flag deleted; the message leaves the source only when
				        // close(true) expunges it.
				        folder.copyMessages(msgHolder, dfolder);
				        folder.setFlags(msgHolder,deleted,true);
				        numMovedDeleted++;
					}
					
					count++;
					totalCount++;
				}
				logger.info("Committing any changes made to last batch of "+msgs.length + " messages...");
				folder.close(true);
				folderOpen = false;
				if( count <= numMsgs ){
	            	folder = locateImapFolder(store, sourceFolder);
	                folder.open(Folder.READ_WRITE);
					folderOpen = true;
					numMsgs = folder.getMessageCount();
					// The expunge removed the moved messages, so the position shifts back.
					// Example: batch 1..100 with 5 moved leaves count at 101, and the next batch
					// starts at 96, which now holds the former message 101.
					count = count - numMovedDeleted;
				}
			}
		}finally{
			if( folderOpen )
				folder.close(true);
			store.close();
		}
	}

}
