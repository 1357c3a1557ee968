/*
 * Holds the fixed integer codes, two lookup tables and the derived scheme codes used by the reader
 * classes of this package, all set once in the static initializer when the class is first loaded.
 * Command and flag codes are plain literals. The scheme and timeout codes are built through
 * encodeCode. lowByte and highByte split an integer code into its lowest byte and the bits above
 * it.
 */
package com.zaldalio.libs;

final class CardConstants
{
	static final int CMD_SLOT_STATUS;
	static final int CMD_SLOT_STATUS_EX;
	static final int CMD_SLOT_RESET;
	static final int CMD_READER_INFO;
	static final int CMD_READER_INFO_EX;
	static final int CMD_READER_CONFIG;
	static final int CMD_READER_CONFIG_EX;
	static final int CMD_READER_RESET;
	static final int CMD_POWER_ON;
	static final int CMD_POWER_OFF;
	static final int CMD_SET_PROTOCOL;
	static final int CMD_GET_PARAMS;
	static final int CMD_ESCAPE;
	static final int CMD_ESCAPE_EX;
	static final int CMD_ESCAPE_CTRL;
	static final int CMD_ESCAPE_PARAM;
	static final int CMD_ESCAPE_QUERY;
	static final int CMD_ESCAPE_BEGIN;
	static final int CMD_ESCAPE_GET;
	static final int CMD_ESCAPE_END;
	static final int FLAG_10100;
	static final int FLAG_10101;
	static final int FLAG_10102;
	static final int FLAG_10103;
	static final int FLAG_20110;
	static final int FLAG_30120;
	static final int FLAG_30121;
	static final int FLAG_30122;
	static final int FLAG_30123;
	static final int FLAG_30124;
	static final int FLAG_30125;
	static final int FLAG_40131;
	static final int FLAG_50140;
	static final int FLAG_50142;
	static final int FLAG_60180;
	static final int FLAG_80201;
	static final int FLAG_80202;
	static final int FLAG_80203;
	static final int FLAG_80204;
	static final int FLAG_80205;
	static final int FLAG_80206;
	static final int FLAG_80207;
	static final int FLAG_80208;
	static final int FLAG_80209;
	/**
	 * Fifteen rows of two values; unlike the other members it is not final, so any code in the
	 * package can replace the array.
	 */
	static long[][] SLOT_TABLE;
	/**
	 * Sixteen rows of two values; also non-final and package-visible, so the array can be swapped
	 * at run time.
	 */
	static long[][] READER_TABLE;
	static final long SCHEME_1;
	static final long SCHEME_2;
	static final long SCHEME_3;
	static final long SCHEME_4;
	static final long SCHEME_5;
	static final long SCHEME_6;
	static final long SCHEME_7;
	static final long SCHEME_10;
	static final long SCHEME_11;
	static final long SCHEME_12;
	static final long SCHEME_14;
	static final long SCHEME_15;
	static final long SCHEME_16;

	static
	{
		// Row 0 holds zeros, rows 1 to 7 carry single powers of two from 1 to 64 in the first
		// column, and rows 8 to 14 leave that pattern with 12 and then 20.
		SLOT_TABLE = (new long[][] {
			{ 0L, 0L },
			{ 1L, 1L },
			{ 2L, 1L },
			{ 4L, 1L },
			{ 8L, 1L },
			{ 16L, 1L },
			{ 32L, 1L },
			{ 64L, 1L },
			{ 12L, 1L },
			{ 20L, 1L },
			{ 20L, 1L },
			{ 20L, 1L },
			{ 20L, 1L },
			{ 20L, 1L },
			{ 20L, 1L }
		});
		READER_TABLE = (new long[][] {
			{ 372L, 4000000L },
			{ 372L, 5000000L },
			{ 558L, 6000000L },
			{ 744L, 8000000L },
			{ 1116L, 12000000L },
			{ 1488L, 16000000L },
			{ 1860L, 20000000L },
			{ 372L, 4000000L },
			{ 372L, 4000000L },
			{ 512L, 5000000L },
			{ 768L, 7500000L },
			{ 1024L, 10000000L },
			{ 1536L, 15000000L },
			{ 2048L, 20000000L },
			{ 372L, 4000000L },
			{ 372L, 4000000L }
		});
		CMD_SLOT_STATUS = 524810;
		CMD_SLOT_STATUS_EX = 524811;
		CMD_SLOT_RESET = 524812;
		CMD_READER_INFO = 590592;
		CMD_READER_INFO_EX = 590593;
		CMD_READER_CONFIG = 590594;
		CMD_READER_CONFIG_EX = 590595;
		CMD_READER_RESET = 590596;
		CMD_POWER_ON = 499712;
		CMD_POWER_OFF = 499715;
		CMD_SET_PROTOCOL = 499717;
		CMD_GET_PARAMS = 499719;
		// These codes sit just under Integer.MAX_VALUE: 2147418113 is 0x7FFF0001, and the last
		// three drop to 0x7FFE0001 through 0x7FFE0003.
		CMD_ESCAPE = 2147418113;
		CMD_ESCAPE_EX = 2147418114;
		CMD_ESCAPE_CTRL = 2147418115;
		CMD_ESCAPE_PARAM = 2147418116;
		CMD_ESCAPE_QUERY = 2147418119;
		CMD_ESCAPE_BEGIN = 2147352577;
		CMD_ESCAPE_GET = 2147352578;
		CMD_ESCAPE_END = 2147352579;
		// Each flag name spells its value in hex, for example 65792 is 0x10100 and 524809 is
		// 0x80209.
		FLAG_10100 = 65792;
		FLAG_10101 = 65793;
		FLAG_10102 = 65794;
		FLAG_10103 = 65795;
		FLAG_20110 = 131344;
		FLAG_30120 = 196896;
		FLAG_30121 = 196897;
		FLAG_30122 = 196898;
		FLAG_30123 = 196899;
		FLAG_30124 = 196900;
		FLAG_30125 = 196901;
		FLAG_40131 = 262449;
		FLAG_50140 = 328000;
		FLAG_50142 = 328002;
		FLAG_60180 = 393552;
		FLAG_80201 = 524801;
		FLAG_80202 = 524802;
		FLAG_80203 = 524803;
		FLAG_80204 = 524804;
		FLAG_80205 = 524805;
		FLAG_80206 = 524806;
		FLAG_80207 = 524807;
		FLAG_80208 = 524808;
		FLAG_80209 = 524809;
		// Each scheme code is encodeCode of its number, so SCHEME_1 is 0x310004 and SCHEME_16 is
		// 0x310040.
		SCHEME_1 = encodeCode(1);
		SCHEME_2 = encodeCode(2);
		SCHEME_3 = encodeCode(3);
		SCHEME_4 = encodeCode(4);
		SCHEME_5 = encodeCode(5);
		SCHEME_6 = encodeCode(6);
		SCHEME_7 = encodeCode(7);
		SCHEME_10 = encodeCode(10);
		SCHEME_11 = encodeCode(11);
		SCHEME_12 = encodeCode(12);
		SCHEME_14 = encodeCode(14);
		SCHEME_15 = encodeCode(15);
		SCHEME_16 = encodeCode(16);
	}

	static int lowByte(int x) {
		// Keeps bits 0 to 7 only, e.g. lowByte(65793) is 1.
		return x & 255;
	}
	static int highByte(int x) {
		// Signed shift without masking, so every bit above the low byte remains: highByte(65792)
		// is 257, and a negative input stays negative.
		return x >> 8;
	}

	// The shift is done in int arithmetic before widening to long.
	static final long encodeCode(int code)
	{
		// Shifts the code left two bits and ORs in 0x310000, so encodeCode(3) is 12 | 0x310000 =
		// 0x31000C; a code of 16384 or more would shift into the bits of 0x310000.
		return code << 2 | 0x310000L | 0L;
	}

	/**
	 * Its fields are computed when CodeTimeouts is first used, not when the outer class loads,
	 * because encodeCode is a method call and not a constant.
	 */
	final static class CodeTimeouts
	{

		/**
		 * encodeCode(2073) gives 8292 | 0x310000 = 0x312064.
		 */
		static final long timeoutShort = encodeCode(2073);
		/**
		 * encodeCode(3500) gives 14000 | 0x310000 = 0x3136B0.
		 */
		static final long timeoutLong = encodeCode(3500);
	}
}
