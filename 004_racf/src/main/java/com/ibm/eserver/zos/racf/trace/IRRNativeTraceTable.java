package com.ibm.eserver.zos.racf.trace;

import com.ibm.eserver.zos.racf.nls.IRRNLS;
import com.ibm.eserver.zos.racf.util.IRRConstants;
import com.ibm.eserver.zos.racf.util.IRRUtil;
import com.ibm.misc.HexDumpEncoder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Wrapper class for the Native Trace Table on z/OS.
 *
 * A simple way to use this function is to create an instance of this class
 * and use the <code>createTraceTable</code> method. This will allocate a
 * trace table and format a header. The <code>unload</code> method unpacks
 * the contents and renders each of the trace entries from the native trace table.
 *
 * <br /><br />
 * To create and use the 'IRRNativeTraceTable' class:<br />
 *
 * <pre>
 * IRRNativeTraceTable ntt = new IRRNativeTraceTable();
 * ntt.createTraceTable();
 * </pre>
 *
 * You can assign your own entry and table sizes to the table by
 * creating the object instance and assigning sizes before creating the
 * trace table.<br /><br />
 *
 * To specify tables size before creation:<br />
 *
 * <pre>
 * IRRNativeTraceTable ntt = new IRRNativeTraceTable();
 * ntt.setTraceTableSize(maxTableSize);
 * ntt.setTraceEntrySize(maxEntrySize);
 * ntt.createTraceTable();
 * </pre>
 *
 */

public class IRRNativeTraceTable
{

	// ------------------------------------------------------------------------
	// CLASS CONSTANTS
	// ------------------------------------------------------------------------

	// Current build level
	private static final String SCCSID = "@(#)81  1.2 saf/src/com/ibm/eserver/zos/racf/trace/IRRNativeTraceTable.java, saf, hbb7740 07/03/15 17:17:30";

	// Copyright information
	private static final String COPYRIGHT = "IBM Confidential\n"
			+ "Object Code Only Source Materials\n"
			+ "5694-A01\n"
			+ "(c) Copyright IBM Corp. 2005,2008\n"
			+ "The source code for this program is not published or otherwise divested\n"
			+ "of its trade secrets, irrespective of what has been deposited with the\n"
			+ "U.S. Copyright Office.\n";

	// Class name used for logging
	private static final String CNAME = IRRNativeTraceTable.class.getName();
	private static final String APARNUM = "HBB7750";

	// Trace identifier
	private static Logger trc = Logger.getLogger(CNAME,
			IRRConstants.RACF_TRACE_BUNDLE_NAME);

	// Debug mode flag
	private static final boolean DEBUG = IRRUtil.getDebugMode(CNAME);

	// ------------------------------------------------------------------------
	// Class globals
	// ------------------------------------------------------------------------

	// NLS message wrapper for exception messages
	private static IRRNLS nls = new IRRNLS(
			IRRConstants.RACF_EXCEPTION_BUNDLE_NAME);

	// Trace table constants
	private static final int DEFAULT_TRACE_ENTRY_SIZE = 128;
	/**
	 * These bounds are enforced only in createTraceTable. The 128-byte minimum entry holds both
	 * the 24-byte header and the 52-byte record prefix.
	 */
	private static final int MAX_TRACE_ENTRY_SIZE = 1024;
	private static final int MIN_TRACE_ENTRY_SIZE = 128;
	private static final int DEFAULT_TRACE_TABLE_SIZE = 100;
	private static final int MAX_TRACE_TABLE_SIZE = 1000;
	private static final int MIN_TRACE_TABLE_SIZE = 10;

	// Trace entry and table variables
	private int traceEntrySize = DEFAULT_TRACE_ENTRY_SIZE;
	private int traceTableSize = DEFAULT_TRACE_TABLE_SIZE;

	// ------------------------------------------------------------------------
	// CLASS WORK VARIABLES
	// ------------------------------------------------------------------------

	private static final int INTEGER_SIZE = 4;

	// Variable which holds the trace table header and trace entry records.
	private byte[] traceTable = null;

	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	// ------------------------------------------------------------------------

	/**
	 * <b>Simple constructor</b>.
	 *
	 */

	public IRRNativeTraceTable()
	{
		// No operation needed.
	}

	/**
	 * Sizes given here are not checked until createTraceTable.
	 */
	public IRRNativeTraceTable(int tblSize)
	{

		traceTableSize = tblSize;

	}

	public IRRNativeTraceTable(int tblSize, int tblEntrySize)
	{

		traceTableSize = tblSize;
		traceEntrySize = tblEntrySize;

	}

	// ------------------------------------------------------------------------
	// IRRNativeTraceTable STATIC METHODS
	// ------------------------------------------------------------------------

	/**
	 * Get default trace table size.
	 *
	 * @return Returns the DEFAULT_TRACE_TABLE_SIZE.
	 */
	static public int getDefaultTraceTableSize()
	{
		return DEFAULT_TRACE_TABLE_SIZE;
	}

	/**
	 * Get default trace entry size.
	 *
	 * @return Returns the DEFAULT_TRACE_ENTRY_SIZE.
	 */
	static public int getDefaultTraceEntrySize()
	{
		return DEFAULT_TRACE_ENTRY_SIZE;
	}

	/**
	 * Get max trace entry size.
	 *
	 * @return Returns the MAX_TRACE_ENTRY_SIZE.
	 */
	static public int getMaxTraceEntrySize()
	{
		return MAX_TRACE_ENTRY_SIZE;
	}

	/**
	 * Get max trace table size.
	 *
	 * @return Returns the MAX_TRACE_TABLE_SIZE.
	 */
	static public int getMaxTraceTableSize()
	{
		return MAX_TRACE_TABLE_SIZE;
	}

	/**
	 * Get min trace entry size.
	 *
	 * @return Returns the MIN_TRACE_ENTRY_SIZE.
	 */
	static public int getMinTraceEntrySize()
	{
		return MIN_TRACE_ENTRY_SIZE;
	}

	/**
	 * Get min trace table size.
	 *
	 * @return Returns the MIN_TRACE_TABLE_SIZE.
	 */
	static public int getMinTraceTableSize()
	{
		return MIN_TRACE_TABLE_SIZE;
	}

	// ------------------------------------------------------------------------
	// IRRNativeTraceTable Methods
	// ------------------------------------------------------------------------

	/**
	 * Get trace entry size
	 *
	 * @return Returns the traceEntrySize.
	 */
	public int getTraceEntrySize()
	{
		return traceEntrySize;
	}
	/**
	 * Set trace entry size
	 *
	 * @param traceEntrySize The traceEntrySize to set.
	 */
	public void setTraceEntrySize(int traceEntrySize)
	{
		this.traceEntrySize = traceEntrySize;
	}
	/**
	 * Get trace table size.
	 *
	 * @return Returns the traceTableSize.
	 */
	public int getTraceTableSize()
	{
		return traceTableSize;
	}
	/**
	 * Set trace table size.
	 *
	 * @param traceTableSize The traceTableSize to set.
	 */
	public void setTraceTableSize(int traceTableSize)
	{
		this.traceTableSize = traceTableSize;
	}
	/**
	 * Get trace table.
	 *
	 * @return Returns the traceTable.
	 */
	public byte[] getTraceTable()
	{
		return traceTable;
	}

	/**
	 * Creates the header for a <b>NEW</b> trace table.
	 *
	 * @return trace table.
	 */
	public byte[] createTraceTable()
	{
		return createTraceTable(0);
	}

	/**
	 * Creates the header for a <b>NEW</b> trace table. The default
	 * table and trace entry size, unless overridden by a previous
	 * call to setTraceTableSize and/or setTraceEntrySize, are 100 and 128
	 * respectively, the maximum allowed is 1000 and 1024, and the
	 * minimum is 10 and 128.
	 *
	 * @param maxEntries If greater than zero, replaces the current trace table size.
	 * @return The memory image of the new trace table.
	 */
	public byte[] createTraceTable(int maxEntries)
			throws IllegalArgumentException
	{

		if (DEBUG && trc.isLoggable(Level.FINER))
			trc.entering(CNAME, "createTraceTable");

		// Override maxEntries (table size) if argument is specified
		if (maxEntries > 0)
		{
			// Zero or a negative argument keeps the current table size.
			traceTableSize = maxEntries;
		}

		// Use defaults if not previously set.
		if (traceEntrySize == 0)
		{
			// Only zero is replaced by a default. A negative size from a setter or constructor
			// falls through to the too-small error.
			traceEntrySize = DEFAULT_TRACE_ENTRY_SIZE;
		}
		if (traceTableSize == 0)
		{
			traceTableSize = DEFAULT_TRACE_TABLE_SIZE;
		}

		// Trace entry max/min
		if (traceEntrySize > MAX_TRACE_ENTRY_SIZE)
		{
			// The checks run in this order and the first failure wins. An entry size of 2000 with
			// a table size of 5 reports only the entry error. The largest table accepted is 1024 *
			// 1001 = 1,025,024 bytes.
			IllegalArgumentException e = new IllegalArgumentException(nls
					.getText("trace.e001_trace_entry_too_large"));
			trc.throwing(CNAME, "createTraceTable", e);
			throw e;
		}
		else if (traceTableSize > MAX_TRACE_TABLE_SIZE)
		{
			IllegalArgumentException e = new IllegalArgumentException(nls
					.getText("trace.e002_trace_table_too_large"));
			trc.throwing(CNAME, "createTraceTable", e);
			throw e;
		}
		else if (traceEntrySize < MIN_TRACE_ENTRY_SIZE)
		{
			IllegalArgumentException e = new IllegalArgumentException(nls
					.getText("trace.e003_trace_entry_too_small"));
			trc.throwing(CNAME, "createTraceTable", e);
			throw e;
		}
		else if (traceTableSize < MIN_TRACE_TABLE_SIZE)
		{
			IllegalArgumentException e = new IllegalArgumentException(nls
					.getText("trace.e004_trace_table_too_small"));
			trc.throwing(CNAME, "createTraceTable", e);
			throw e;
		}

		/*
		 * Create the trace table. The total size of the trace table is the
		 * trace entry area plus the trace table header, which takes one
		 * entry: entry size * (table size + 1)
		 */
		traceTable = new byte[traceEntrySize * (traceTableSize + 1)];

		/*
		 * Write the eye catcher "IRRTTH  " into bytes 0-7
		 */
		byte[] eyeCatcher;
		try
		{
			// If the native encoding is not supported, the platform default encoding is used for
			// the eye catcher.
			eyeCatcher = "IRRTTH  ".getBytes(IRRConstants.NATIVE_ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			eyeCatcher = "IRRTTH  ".getBytes();
		}
		System.arraycopy(eyeCatcher, 0, traceTable, 0, eyeCatcher.length);

		// Get index to next spot in table.
		int entryLocation = 8;
		// Record size.
		copyInt(traceTable, traceEntrySize, entryLocation);
		// Next record.
		entryLocation += INTEGER_SIZE;
		// The second field repeats the entry size. The header fills slot 0, so the first trace
		// entry starts at offset traceEntrySize.
		copyInt(traceTable, traceEntrySize, entryLocation);
		// Last record.
		entryLocation += INTEGER_SIZE;
		// This is the offset of the last entry slot, e.g. 128 * 100 = 12800 in a table of 128 *
		// 101 = 12928 bytes.
		copyInt(traceTable, traceEntrySize * traceTableSize, entryLocation);
		entryLocation += INTEGER_SIZE;
		// The fourth field, bytes 20-23, gets the same last-slot offset, so the header uses 24
		// bytes in all.
		copyInt(traceTable, traceEntrySize * traceTableSize, entryLocation);

		if (DEBUG && trc.isLoggable(Level.FINEST))
		{
			// Dump the trace table header.
			byte[] entryHexDump = new byte[traceEntrySize];
			// Only the first entry slot, which holds the header, is dumped.
			System.arraycopy(traceTable, 0, entryHexDump, 0, entryHexDump.length);
			String entryLine = new HexDumpEncoder().encodeBuffer(entryHexDump);
			trc.logp(Level.FINEST, CNAME, "createTraceTable",
					"trace.i003_native_trace_header", entryLine);
		}

		if (DEBUG && trc.isLoggable(Level.FINER))
		{
			trc.exiting(CNAME, "createTraceTable");
		}

		return traceTable;

	}

	/**
	 * Copies a 32-bit integer into the trace table header as a 4 byte
	 * big endian binary value.
	 *
	 * @param table Trace table
	 * @param value Value to store
	 * @param index Offset in the table to store the value at
	 */
	private void copyInt(byte[] table, int value, int index)
			throws IllegalArgumentException
	{
		BigInteger bigIntegerValue = new BigInteger(Integer.toString(value));
		// toByteArray gives the shortest two's-complement form, e.g. 128 becomes 00 80 and 12800
		// becomes 32 00. The check below rejects any value whose first byte is negative, so only 0
		// through Integer.MAX_VALUE can be stored.
		byte[] byteValue = bigIntegerValue.toByteArray();

		// Verify integer conversion values.
		if (!(byteValue.length != 0 && byteValue.length <= INTEGER_SIZE && byteValue[0] >= 0))
		{
			String[] s = new String[2];
			s[0] = Integer.toString(value);
			s[1] = bigIntegerValue.toString();
			IllegalArgumentException ae = new IllegalArgumentException(nls
					.getText("trace.e005_cannot_convert_value", s));
			trc.throwing(CNAME, "copyInt", ae);
			throw ae;
		}

		// Zero out the area to receive output.
		for (int i = index; i < index + INTEGER_SIZE; i++)
		{
			// Zeroing is needed because a short value such as 00 80 covers only the low bytes of
			// the field.
			table[i] = 0;
		}
		// The bytes are right-aligned in the four-byte field, giving a big-endian value: 12800 is
		// stored as 00 00 32 00.
		System.arraycopy(byteValue, 0, table, index + (INTEGER_SIZE - byteValue.length),
				byteValue.length);

	}

	/**
	 * Reads a native trace table and writes the table contents to the
	 * default trace logger.
	 *
	 * Renders each trace record from the trace table into a character based
	 * string that can be written to a file or other text based locations.
	 *
	 */

	public void unload()
	{
		unload(null);
	}

	/**
	 * Reads a native trace table and writes it to the logger specified. Renders
	 * each trace record from the trace table into a character based string that
	 * can be written to a file or other text based locations.
	 *
	 * @param nativeLogger
	 *            Use this Logger instead of the default Logger.
	 */

	public void unload(Logger nativeLogger)
	{

		// Exit this method immediately if the trace level is not FINER
		if (!trc.isLoggable(Level.FINER))
		{
			// Nothing is written, not even to a caller-supplied logger, unless the class trace
			// logger is loggable at FINER.
			return;
		} // if

		if (DEBUG)
		{
			trc.entering(CNAME, "unload");
		} // if

		if (nativeLogger == null)
		{
			nativeLogger = trc;
		} // if

		if (DEBUG && trc.isLoggable(Level.FINEST))
		{
			// Dump the trace table.
			String line = new HexDumpEncoder().encodeBuffer(traceTable);
			trc.logp(Level.FINEST, CNAME, "unload",
					"trace.i002_native_trace_table", line);
		} // if

		// Dump native traces to current log location
		ListIterator li = new NativeTraceFormatter(this).getTraceList();
		// traceTable must already exist. The formatter splits it using the current size fields, so
		// changing the sizes after createTraceTable changes how the image is read.
		while (li.hasNext())
		{
			NativeTraceRecord r = (NativeTraceRecord) li.next();
			String line = r.toString();
			// Each record goes to the chosen logger at FINER.
			nativeLogger.logp(Level.FINER, CNAME, "unload",
					"trace.i001_native", line);
		}

		if (DEBUG)
		{
			trc.exiting(CNAME, "unload");
		} // if

	}

	// ------------------------------------------------------------------------
	// NATIVE TRACE RECORD CLASS
	// ------------------------------------------------------------------------

	/**
	 *
	 * Format and render a native trace record from a trace table entry.
	 *
	 */

	private class NativeTraceRecord implements Comparable
	{

		// Variables for the NativeTraceRecord.

		// Number of this record.
		private int tteNo;

		// Type of trace entry.
		private String tteType = "";
		// Source file name of the trace point.
		private String tteFilename = "";
		// Method name of the trace point.
		private String tteMeth = "";
		// Line in source routine of the trace point.
		private int tteLineno;
		// Length of trace entry data.
		private int tteLen;
		// String data.
		private String tteData = null;
		// Byte data.
		private byte[] tteDataBytes = null;

		/**
		 * Default Constructor
		 *
		 */
		public NativeTraceRecord()
		{
			// Nothing to initialize.
		}

		public NativeTraceRecord(byte[] tableEntry)
		{
			byte[] intChar = new byte[2];
			// Entry layout: 0-3 type, 4-19 file name, 20-43 method, 44-47 line number, 48-49 data
			// length, 50-51 record number, data from 52.
			System.arraycopy(tableEntry, 50, intChar, 0, 2);
			// new BigInteger(byte[]) reads the bytes as signed big-endian, so a two-byte number of
			// 0x8000 or more comes out negative. A record number of zero marks an unused slot, and
			// the other fields keep their defaults.
			tteNo = new BigInteger(intChar).intValue();

			if (tteNo != 0)
			{

				// Native Trace Entry Length.
				intChar = new byte[2];
				System.arraycopy(tableEntry, 48, intChar, 0, 2);
				tteLen = new BigInteger(intChar).intValue();

				// Native Trace line number.
				intChar = new byte[4];
				System.arraycopy(tableEntry, 44, intChar, 0, 4);
				tteLineno = new BigInteger(intChar).intValue();

				try {
					// trim drops the blank padding of the fixed-width text fields.
					tteType = new String(tableEntry, 0, 4, IRRConstants.NATIVE_ENCODING).trim();
					tteFilename = new String(tableEntry, 4, 16, IRRConstants.NATIVE_ENCODING).trim();
					tteMeth = new String(tableEntry, 20, 24, IRRConstants.NATIVE_ENCODING).trim();
					// A zero or negative length leaves both data fields null. 52 plus tteLen must
					// not exceed the entry size, or arraycopy throws IndexOutOfBoundsException.
					if (tteLen > 0) {
						tteDataBytes = new byte[tteLen];
						System.arraycopy(tableEntry, 52, tteDataBytes, 0, tteLen);
						// Byte traces keep only the raw bytes
						if (!tteType.equals("BYTE")) {
							tteData = new String(tableEntry, 52, tteLen, IRRConstants.NATIVE_ENCODING);
						}
					}
				} catch (UnsupportedEncodingException e) {
					// Leave the remaining fields as they are
				}
			}
		}

		/**
		 * Check for valid data.
		 *
		 * @return tteNo != 0
		 */

		public boolean isRecordValid()
		{
			return tteNo != 0;
		}

		/**
		 * @return Returns the tteNo.
		 */
		public int getTteNo()
		{
			return tteNo;
		}
		/**
		 * @param tteNo The tteNo to set.
		 */
		public void setTteNo(int tteNo)
		{
			this.tteNo = tteNo;
		}
		/**
		 * @return Returns the tteType.
		 */
		public String getTteType()
		{
			return tteType;
		}
		/**
		 * @param tteType The tteType to set.
		 */
		public void setTteType(String tteType)
		{
			this.tteType = tteType;
		}

		/**
		 * @return Returns the tteFilename.
		 */
		public String getTteFilename()
		{
			return tteFilename;
		}
		/**
		 * @param tteFilename The tteFilename to set.
		 */
		public void setTteFilename(String tteFilename)
		{
			this.tteFilename = tteFilename;
		}
		/**
		 * @return Returns the tteMeth.
		 */
		public String getTteMethod()
		{
			return tteMeth;
		}
		/**
		 * @param tteMeth The tteMeth to set.
		 */
		public void setTteMeth(String tteMeth)
		{
			this.tteMeth = tteMeth;
		}

		/**
		 * @return Returns the tteLineno.
		 */
		public int getTteLineno()
		{
			return tteLineno;
		}
		/**
		 * @param tteLineno The tteLineno to set.
		 */
		public void setTteLineno(int tteLineno)
		{
			this.tteLineno = tteLineno;
		}

		/**
		 * Natural order comparison routine for native trace records.
		 *
		 * @return 0, 1 or -1 comparing the record numbers
		 */

		public int compareTo(Object ox) throws ClassCastException
		{

			int i;

			// Check to ensure that the input value is the correct type
			if (!(ox instanceof NativeTraceRecord))
			{
				// A null argument also lands here, because instanceof is false for null.
				throw new ClassCastException();
			}

			// Only the record number is compared. Collections.sort is stable, so records with
			// equal numbers keep their slot order.
			if (tteNo == ((NativeTraceRecord) ox).getTteNo())
			{
				i = 0;
			}
			else if (tteNo > ((NativeTraceRecord) ox).getTteNo())
			{
				i = 1;
			}
			else
			{
				i = -1;
			}

			return i;

		}

		/**
		 * toString replacement...
		 */
		public String toString()
		{

			StringBuffer sb = new StringBuffer();

			// No translation needed here...
			sb.append("Seq ");
			sb.append(tteNo);
			sb.append(" type ");
			sb.append(tteType);
			sb.append(" at ");
			sb.append(tteFilename);
			sb.append(":");
			sb.append(tteMeth);
			sb.append(".");
			sb.append(tteLineno);
			if (tteLen > 0)
			{
				sb.append(" ");
				// tteData stays null for BYTE records, so their data is printed in hex.
				if (tteData != null)
				{
					sb.append(tteData);
				}
				else
				{
					sb.append(IRRUtil.toHexString(tteDataBytes));
				}
			}

			return sb.toString();

		} // toString
	}
	// NativeTraceRecord

	// ------------------------------------------------------------------------
	// NATIVE TRACE FORMATTER CLASS
	// ------------------------------------------------------------------------

	/**
	 *
	 * <b> NativeTraceFormatter</b>.
	 *
	 * Class NativeTraceFormatter builds a list of the valid trace records
	 * in a trace table, sorted by record number.
	 *
	 */

	private class NativeTraceFormatter
	{

		private IRRNativeTraceTable ttab = null;
		private ArrayList traceList = new ArrayList();
		private ListIterator li;

		/*
		 * Constructor... Builds and sorts the trace record list from the
		 * given trace table.
		 */

		public NativeTraceFormatter(IRRNativeTraceTable t)
		{

			// Store the objects for later processing...
			ttab = t;

			// Nothing to report...
			if (ttab != null)
			{

				// Setup the entries list based on the current trace table.
				createTraceList();

				// Make sure data was created.
				if (!traceList.isEmpty())
				{
					// The list ends up ordered by record number, not by slot position.
					Collections.sort(traceList);
				}

			}

		}

		public ListIterator getTraceList()
		{
			// Each call returns a new iterator over the same sorted list.
			return traceList.listIterator();
		}

		/**
		 *
		 * Adds a record for each valid trace table entry, skipping the
		 * table header.
		 *
		 */

		private void createTraceList()
		{

			// Build entry area to hold one trace table entry.
			byte[] entryBuffer = new byte[ttab.getTraceEntrySize()];
			byte[] tableBuffer = null;
			// Starting one entry size in skips the header. The last slot read ends at entrySize *
			// (tableSize + 1), the array length.
			int index = ttab.getTraceEntrySize();

			for (int i = 0; i < ttab.getTraceTableSize(); i++)
			{
				// Skip the table header, entry 0.
				tableBuffer = ttab.getTraceTable();
				// entryBuffer is reused for every slot. This only works because the record
				// constructor copies out new strings and a new data array instead of keeping the
				// buffer.
				System.arraycopy(tableBuffer, index, entryBuffer, 0, ttab
						.getTraceEntrySize());
				NativeTraceRecord ntter = new NativeTraceRecord(entryBuffer);
				if (ntter.isRecordValid())
				{
					traceList.add(ntter);
				}
				index += ttab.getTraceEntrySize();
			}
		}
	}

}
