/*
 * Builds HTML text by appending markup and content to one internal StringBuilder through chained
 * calls that each return the same builder. Tag methods come in on/off pairs that the caller must
 * balance and nest, and nothing checks the resulting structure. Content is appended verbatim, so
 * text that may hold markup characters has to go through htmlize first. conclude hands out the
 * text once, reset clears both the buffer and that one-time flag, and toString reads the buffer at
 * any point.
 */
package com.calsatro.lf;

import com.calsatro.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.net.MalformedURLException;

import org.apache.commons.lang.StringEscapeUtils;

public class HTMLBuilder {
   

   /**
    * Holds all markup written so far; the instance append methods write here, and conclude,
    * toString and isEmpty read it.
    */
   private final StringBuilder _html = new StringBuilder();

   /**
    * Set by the first conclude and cleared only by reset; the append methods never read it, so the
    * buffer can still grow after conclude.
    */
   private boolean _concluded = false;

   public HTMLBuilder() {
   }

   /**
    * Returns a copy of the buffer; a second call without a reset in between throws
    * UnsupportedOperationException.
    */
   public String conclude() {
      if (_concluded)
         throw new UnsupportedOperationException("conclude may not be called repeatedly on the same tooltip");
      _concluded = true;
      return new String(_html);
   }

   public final boolean isEmpty() {
      return _html.length() == 0;
   }

   public HTMLBuilder space() {
      _html.append(' ');
      return this;
   }

   public HTMLBuilder htmlOn() {
      _html.append("<HTML>");
      return this;
   }

   public HTMLBuilder htmlOff() {
      _html.append("</HTML>");
      return this;
   }

   public HTMLBuilder headOn() {
      _html.append("<head>\n");
      return this;
   }

   public HTMLBuilder headOff() {
      _html.append("</head>\n");
      return this;
   }

   public HTMLBuilder stylesheet(String url) {
      return append("<link href=\"").append(url).append("\" rel=\"stylesheet\"/>\n");
   }

   public HTMLBuilder append(String txt) {
      _html.append(txt);
      return this;
   }

   public HTMLBuilder append(long num) {
      _html.append(num);
      return this;
   }

   public HTMLBuilder append(short num) {
      _html.append(num);
      return this;
   }

   public HTMLBuilder append(char c) {
      _html.append(c);
      return this;
   }

   /**
    * Appends num non-breaking spaces, so zero or a negative num adds nothing; br(int) behaves the
    * same way.
    */
   public HTMLBuilder blank(int num) {
      for (int i = 0; i < num; i++)
         _html.append("&nbsp;");
      return this;
   }

   public HTMLBuilder boldOn() {
      _html.append("<B>");
      return this;
   }

   public HTMLBuilder boldOff() {
      _html.append("</B>");
      return this;
   }

   public HTMLBuilder bold(String txt) {
      boldOn();
      _html.append(txt);
      boldOff();
      return this;
   }

   public HTMLBuilder bold(int num) {
      boldOn();
      _html.append(num);
      boldOff();
      return this;
   }

   public HTMLBuilder italic(String txt) {
      _html.append("<I>");
      _html.append(txt);
      _html.append("</I>");
      return this;
   }

   public HTMLBuilder p() {
      _html.append("<P>");
      return this;
   }

   public HTMLBuilder br() {
      _html.append("<BR>");
      return this;
   }

   public HTMLBuilder br(int num) {
      while (num-- > 0)
         br();
      return this;
   }

   public HTMLBuilder onCenter() {
      _html.append("<CENTER>");
      return this;
   }

   public HTMLBuilder offCenter() {
      _html.append("</CENTER>");
      return this;
   }

   public HTMLBuilder onDL() {
      _html.append("<DL>");
      return this;
   }

   public HTMLBuilder offDL() {
      _html.append("</DL>");
      return this;
   }

   /**
    * A null clazz falls through onDiv(String) to a plain div tag.
    */
   public HTMLBuilder div(String clazz, String content) {
      return onDiv(clazz).append(content).offDiv();
   }

   public HTMLBuilder div(String content) {
      return onDiv().append(content).offDiv();
   }

   public HTMLBuilder onDiv(String clazz) {
      if (null == clazz)
         return onDiv();
      return append("<div class=\"").append(clazz).append("\">\n");
   }

   public HTMLBuilder onDiv() {
      return append("<div>\n");
   }

   public HTMLBuilder onDivRow() {
      return onDiv("row");
   }

   public HTMLBuilder offDiv() {
      _html.append("</div>\n");
      return this;
   }

   public HTMLBuilder img(String clazz, String src, String alt) {
      return append("<img class=\"")
         .append(clazz)
         .append("\" src=\"")
         .append(src)
         .append("\" alt=\"")
         .append(alt)
         .append("\"/>");
   }

   /**
    * Appends nothing and returns the builder unchanged.
    */
   @Deprecated
   public HTMLBuilder dd() {
      return this;
   }

   public HTMLBuilder dt() {
      _html.append("<DT>");
      return this;
   }

   private HTMLBuilder on(String key) {
      _html.append("<" + key + ">");
      return this;
   }

   private HTMLBuilder off(String key) {
      _html.append("</" + key + ">");
      return this;
   }

   public HTMLBuilder ulOn() {
      return on("UL");
   }

   public HTMLBuilder ulOff() {
      return off("UL");
   }

   public HTMLBuilder olOn() {
      return on("OL");
   }

   public HTMLBuilder olOff() {
      return off("OL");
   }

   public HTMLBuilder li() {
      return on("LI");
   }

   /**
    * Hard-wraps msg by inserting <br> at spaces, after first turning each newline into <br>, so
    * those tags count toward the length and do not restart the count. Text of at most 80
    * characters, or text with no space at index 80 or later, is appended unchanged. Otherwise the
    * first break falls at the first space at index 80 or later, and each later break at the first
    * space at least 81 characters past the previous one. Example: in a 200-character message with
    * spaces at indexes 9, 19, 29 and so on, the breaks come at 89 and 179.
    */
   public HTMLBuilder fixWidth( String msg )
   {
      int wrapAfter = 80;
      String delim = "<br>";
      String spacer = "";
      StringBuilder collapsedMsgBuf = new StringBuilder( 128 );
      msg = msg.replaceAll( "\n", delim );
      // -- Skip wrap if small enough
      if( msg.length() > wrapAfter )
      {
         // -- Line is too long, so lets figure this out...
         // -- Identify first space
         int space = msg.indexOf(' ',wrapAfter);
         if( space < 0 )
         {
            // -- No spaces on this line
            collapsedMsgBuf.append( msg );
         }
         else      // -- handle wrapping....
         {
            StringBuilder subBuf = new StringBuilder( 256 );
            int start = 0;
            while( space>=0 )
            {
               String msgPart = ObjectLibrary.trimTrailing( msg.substring(start,space), ObjectLibrary.WHITE_SPACE );
               if( msgPart.length() > 0 )
               {
                  subBuf.append( msgPart );
                  subBuf.append( delim ).append( spacer ).append( spacer ).append( spacer );
               }
               // The next piece starts at the space itself, so it keeps that leading space; only
               // the end of each piece goes through trimTrailing.
               start = space;
               space = msg.indexOf(' ',start+wrapAfter+1);
            }
            String msgPart = ObjectLibrary.trimTrailing( msg.substring(start), ObjectLibrary.WHITE_SPACE );
            if( msgPart.length() > 0 )
            {
               subBuf.append(msgPart);
            }
            String subStr = ObjectLibrary.trimTrailing( subBuf.toString(), ObjectLibrary.WHITE_SPACE );
            if(subStr.length()>0) collapsedMsgBuf.append(subStr);
         }

      }
      else
      {
         collapsedMsgBuf.append( msg );
      }
      _html.append( collapsedMsgBuf.toString() );
      return this;
   }


   /**
    * Only \n is replaced, so a \r from CRLF text stays in front of each <br>.
    */
   public HTMLBuilder newLineToBR(String raw) {
      _html.append(raw.replaceAll("\n", "<br>"));
      return this;
   }



   		// -- Generate number plus sign if applicable
   public HTMLBuilder withPlus( int num )
   {
		   // Zero gets no sign: 5 gives +5, 0 gives 0, and -3 gives -3 from the int's own minus.
		   if(num>0) _html.append('+');
		   _html.append( num );
		   return this;
   }


   /**
    * Unlike img(String, String, String), this writes neither a class nor an alt attribute, and
    * filename is inserted unescaped.
    */
   public HTMLBuilder img( String filename )
   {
	   _html.append("<img src=\"")
			   .append(filename)
			   .append("\">");
	   return this;
   }

   /**
    * Reset local state
    */
   public void reset() {
      // setLength(0) keeps the buffer's capacity, so a reset builder reuses its storage for the
      // next text.
      _html.setLength(0);
      _concluded = false;
   }

   @Override
   public String toString() {
      return _html.toString();
   }

   
   
   
   /**
    * Escapes HTML special characters with Commons Lang; null yields an empty string.
    */
   public static String htmlize( String str )
   {
	   if( null == str )
		   return "";
	   
	   return StringEscapeUtils.escapeHtml( str );
   }
   
       /**
        * Turns file into a file: URL string via its URI; a MalformedURLException is rethrown as
        * UserVisibleException naming the absolute path.
        */
       public static String pathToFile(File file) throws UserVisibleException {
       try {
           return file.toURI().toURL().toString();
       } catch (MalformedURLException e) {
           throw new UserVisibleException("Failed to determine path to: " + file.getAbsolutePath(), e);
       }
   }
   
}
