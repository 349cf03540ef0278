/*
 * Shared constants: a USB permission action and vendor id for a printer, font asset paths, text
 * sizes and pixel layout for a printed bitmap, a handler message code, printer error texts,
 * single-bit byte masks, and status and command bytes for a printer protocol. Interface fields are
 * implicitly public static final, and implementing the interface also brings in BaseColumns' _ID
 * and _COUNT.
 */
package com.renmeto.android.utils;

import android.provider.BaseColumns;

public interface AndroidConstants extends BaseColumns {
	 public static final String ACTION_USB_PRINTER_PERMISSION = 
			           "com.renmeto.android.printing.seikosmart.SeikoBitmapPrinter.USB_PERMISSION";
	 
	 public static final int USB_PRINTER_VENDOR_ID = 0x0619;
	 
	 public static final String FONT_BOLD = "fonts/Roboto-Bold.ttf";
	 public static final String FONT_ITALIC = "fonts/Roboto-Italic.ttf";
	 public static final String FONT_NORMAL = "fonts/Roboto-Medium.ttf";
	 
	 /**
	  * Sizes run from the headline at 56 down to 28 for directions and code, so a headline is
	  * twice the size of the smallest lines.
	  */
	 public static final float PRINTER_HEADLINE_FONT_SIZE = 56;
	 public static final float PRINTER_DEAL_TEXT_FONT_SIZE = 48;
	 public static final float PRINTER_DIRECTION_FONT_SIZE = 28;
	 public static final float PRINTER_EXPIRY_FONT_SIZE = 36;
	 public static final float PRINTER_CODE_FONT_SIZE = 28;
	 
	 public static final int LOGO_BITMAP_WIDTH = 460;
	 public static final int LOGO_BITMAP_HEIGHT = 300;
	 public static final int TEXT_ORIGIN_X = 0;
	 /**
	  * Text begins 20 pixels below the logo: 300 + 20 gives a y origin of 320, and text lines
	  * share the logo's 460 width.
	  */
	 public static final int TEXT_ORIGIN_Y = LOGO_BITMAP_HEIGHT + 20 ;
	 public static final int BITMAP_TEXT_WIDTH = LOGO_BITMAP_WIDTH;
	 /**
	  * Vertical spacing of 38; for example, one margin below the 320 origin lands at 358.
	  */
	 public static final int TEXT_MARGIN_Y = 38;
	 
	 /**
	  * Message code a Handler can switch on; DrawableManager sends whatever what value it is
	  * given, so this only matches when passed in as that argument.
	  */
	 public static final int HANDLER_DRAWABLE_MGR_IMAGE_RETURNED = 1;
	 
	 
	 /**
	  * Each message embeds a newline, so where newlines are honoured it shows as a problem line
	  * followed by an instruction line.
	  */
	 public static final String PRINTER_ERROR_MSG_HARDWARE = "Printer Hardware is showing an error\nPlease Retry and Contact the Staff if this error persists.";
	 public static final String PRINTER_ERROR_MSG_PLATEN_OPEN = "Printer Cover is Open\nPlease Contact the Staff.";
	 public static final String PRINTER_ERROR_MSG_NO_PAPER = "Printer is Out of Paper\nPlease contact the Staff.";
	 public static final String PRINTER_ERROR_MSG_JAM = "Printer paper is Jammed\nPlease contact the Staff.";
	 public static final String PRINTER_ERROR_MSG_COMMS = "Printer Communications were interrupted\nPlease Retry and Contact the Staff if this error persists.";
	 public static final String PRINTER_ERROR_MSG_BUSY = "Printer is busy, please wait for current job to finish and try again.";
	 public static final String PRINTER_ERROR_MSG_IDLE = "Printer is in idle state and should print.";
	 public static final String PRINTER_ERROR_MSG_UNDEFINED = "Printer Error\nPlease Retry and Contact the Staff if this error persists.";
	 
	 
	 /**
	  * The cast is needed above 0x7F because 0x80 does not fit a signed byte, so BIT_EIGHT holds
	  * -128 and must be masked with & 0xFF to compare as an unsigned value once widened.
	  */
	 public static final byte BIT_EIGHT = (byte)0x80;
	 public static final byte BIT_SEVEN = (byte)0x40;
	 public static final byte BIT_SIX = (byte)0x20;
	 public static final byte BIT_FIVE = (byte)0x10;
	 public static final byte BIT_FOUR = (byte)0x08;
	 public static final byte BIT_THREE = (byte)0x04;
	 public static final byte BIT_TWO = (byte)0x02;
	 public static final byte BIT_ONE = (byte)0x01;
	 
	 				
	 public static final byte SLP_ERROR_BUSY_ZERO = (byte)0x00;				
	 /**
	  * 0xBF is every bit of a byte except BIT_SEVEN (0x40); as a signed byte it holds -65.
	  */
	 public static final byte SLP_ERROR_BUSY = (byte)0xBF;
	 public static final byte SLP_ERROR_HDWR = (byte)0x04;
	 public static final byte SLP_ERROR_NO_PAPER = (byte)0x01;
	 public static final byte SLP_ERROR_PAPER_JAM = (byte)0x02;
	 public static final byte SLP_ERROR_PLATEN_OPEN = (byte)0x20;
	 public static final byte SLP_ERROR_COMMS = (byte)0x08;
	 public static final byte SLP_ERROR_IDLE= (byte)0x10;
	 
	    /**
	     * Command codes sit in the low range except SLP_CMD_CHECK at 0xA5, which needs its cast
	     * and reads as -91 as a signed byte.
	     */
	    public static final byte SLP_CMD_NOP = (byte) 0x00;			/* No operation		 */
	    public static final byte SLP_CMD_STATUS = (byte) 0x01;		/* Return Status		 */
	    public static final byte SLP_CMD_VERSION = (byte) 0x02;		/* Return Version		 */
	    public static final byte SLP_CMD_BAUDRATE = (byte) 0x03;		/* Set baud rate		 */
	    public static final byte SLP_CMD_PRINT = (byte) 0x04;		/* Print received bits	  */
	    public static final byte SLP_CMD_PRINTRLE = (byte) 0x05;		/* Print received RLE bits  */
	    public static final byte SLP_CMD_MARGIN = (byte) 0x06;		/* Define left margin	   */
	    public static final byte SLP_CMD_REPEAT = (byte) 0x07;		/* Define repeats		   */
	    public static final byte SLP_CMD_TAB = (byte) 0x09;		/* Define horizontal tab	*/
	    public static final byte SLP_CMD_LINEFEED = (byte) 0x0A;		/* Line Feed			*/
	    public static final byte SLP_CMD_VERTTAB = (byte) 0x0B;		/* Define Vert Tab  */
	    public static final byte SLP_CMD_FORMFEED = (byte) 0x0C;		/* Form Feed			*/
	    public static final byte SLP_CMD_SETSPEED = (byte) 0x0D;		/* Set print speed  */
	    public static final byte SLP_CMD_DENSITY = (byte) 0x0E;		/* Set density	  */
	    public static final byte SLP_CMD_RESET = (byte) 0x0F;		/* Soft Reset			   */
	    public static final byte SLP_CMD_MODEL = (byte) 0x12;		/* return model number	  */
	    public static final byte SLP_CMD_INDENT = (byte) 0x16;		/* set indent		   */
	    public static final byte SLP_CMD_FINEMODE = (byte) 0x17;	/*Set fine printing mode */
	    public static final byte SLP_CMD_CHECK = (byte) 0xA5;        /*checksum */
	    public static final byte SLP_CMD_SETSERIALNUM = (byte) 0x1B;	/* set the serial number */

}
