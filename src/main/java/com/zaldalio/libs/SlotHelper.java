/*
 * Drives one card slot through a status query, reader configuration, power-up and protocol
 * selection, sending each step as a Session command and reading back a ReaderMessage response.
 * Progress is tracked as a level in context.reader.flagsC. configureSlot resets it to 0,
 * powerOnSlot refuses to run at level 1 or below, and setSlotProtocol needs level 3 or more, then
 * sets it to 6 on success. A missing response maps to -982 throughout. The CardRequest low/high
 * pair reset to -1 tells setSlotProtocol to fall back to the port's own values.
 */
package com.zaldalio.libs;

final class SlotHelper
{
	/**
	 * Sends an empty request and returns the response's result code, or -982 when send yields no
	 * response.
	 */
	static long readSlotStatus(CardReader.Context2 context)
	{
		Session session = new Session();
		Session.Request2 request = new Session.Request2();
		ReaderMessage.Response2 response = session.send(Session.CommandCode.IFD_SLOT_STATUS, request, context, null, 0L, 0L);
		if(response == null)
			return -982;
		else
			return response.result;
	}

	/**
	 * Loads fixed defaults into the context and hands them to CardReader.applySettings; it returns
	 * 0 whatever that step does.
	 */
	static long configureSlot(CardReader.Context2 context, Session.CardRequest cardRequest)
	{

		long baud = 32L;
		// Protocol 2 when SCard.bAPDURdrType is true, otherwise 1.
		int protocol = SCard.bAPDURdrType ? 2 : 1;
		long noFlags = 0L;
		long initialLevel = 0L;

		// Each array is stored together with its length as a char count, 3 and 39.
		long[] powerVoltages = new long[] {4800L, 6000L, 8000L};
		long[] freqValues = new long[] {12903L, 15625L, 16129L, 18750L, 21505L, 23438L, 25806L, 31250L,
				32258L, 37500L, 43011L, 46875L, 51613L, 62500L, 64516L, 70313L,
				75000L, 77419L, 86022L, 93750L, 96774L, 103226L, 112500L, 117188L,
				125000L, 129032L, 150000L, 154839L, 156250L, 161290L, 172043L, 187500L,
				206452L, 215054L, 250000L, 258065L, 300000L, 344086L, 412903L};

		context.reader.baud = baud;
		context.reader.protocol = protocol;
		context.port.state.flag = 0;
		context.reader.flagsA = noFlags;
		context.reader.flagsB = noFlags;
		context.reader.flagsC = initialLevel;
		context.reader.levels.values = powerVoltages;
		context.reader.levels.count = (char)powerVoltages.length;
		context.reader.table.values = freqValues;
		context.reader.table.count = (char)freqValues.length;
		context.txBuffer.size = 4096L;
		context.rxBuffer.size = 4096L;

		new CardReader();
		CardReader.applySettings(context);
		// -1 on both marks the request as carrying no caller values, so setSlotProtocol uses the
		// card's port values instead.
		cardRequest.low = cardRequest.high = -1;


		return 0L;
	}

	private static void setLevel(CardReader.Context2 context, long level) {
		context.reader.flagsC = level;
	}

	final static boolean isZero(long value) {
		return value == 0;
	}

	/**
	 * Powers the slot in the mode taken from context.flags. For modes 1 and 2 it then re-parses
	 * the card state from the returned data.
	 */
	static long powerOnSlot(CardReader.Context2 context,
							Session.CardRequest cardRequest)
	{
		CardReader reader = new CardReader();
		new Session();
		Session.Request2 request = new Session.Request2();
		long result;

		request.power.mode = context.flags;
		// Levels 0 and 1 are rejected with -990 before anything is sent.
		if(context.reader.flagsC <= 1)
		{
			result = -990L;
			return result;
		}
		reader.preparePower(context);
		// Mode 2 is lowered to 1 below level 4, e.g. at level 3 a mode-2 request goes out as mode
		// 1.
		if(request.power.mode == 2 && context.reader.flagsC < 4)
			request.power.mode = 1;
		ReaderMessage.Response2 response = new Session().send(Session.CommandCode.IFD_POWER, request, context, null, 0L, 33L);
		if(response == null)
			return -982L;
		result = response.result;
		if(!isZero(result))
			return result;
		// Any non-zero mode copies the response payload into the card buffer, which
		// updateCardState then reads.
		if(request.power.mode != 0L)
		{
			context.card.buffer.data = new byte[(int)response.length];
			context.card.buffer.length = (char)(int)response.length;
			System.arraycopy(response.data, 0, context.card.buffer.data, 0, (int)response.length);
		}
		if(request.power.mode == 1L || request.power.mode == 2L)
			return CardReader.updateCardState(context);
		// Mode 0, or any mode other than 1 and 2, ends here with the buffer emptied, no active
		// protocol and the caller's values reset.
		context.card.buffer.length = 0;
		context.card.flags.active = 0L;
		cardRequest.low = cardRequest.high = -1;
		return result;
	}

	/**
	 * Selects a protocol for the powered card, trying the caller's or the port's high value and
	 * stepping it down. It sets level 6 on success and clears the active protocol on any failure.
	 */
	static long setSlotProtocol(CardReader.Context2 context,
								Session.CardRequest cardRequest)
	{
		Session.Request2 request = new Session.Request2();
		long flags = context.flags;
		Session session = new Session();
		long level = context.reader.flagsC;
		long result = 0L;

		done:
		{
			// Nothing to do when the requested protocol is already active.
			if(level != 6L || (context.card.flags.active & context.flags) == 0L)
			{
				// Levels 0 and 2 give -985; level 1 falls through to -984.
				if(level != 0L && level != 2L)
				{
					unpowered:
					{
						if(level != 1L)
						{
							finished:
							{
								// At least one of the two low bits of flags must be set, otherwise
								// -993.
								if((3L & flags) == 0L)
								{
									result = -993L;
								}
								else
								{
									// Any bit from 31 upward in flags turns negotiation off (kind
									// 0); kind 1 allows caller values and stepping down.
									if((~0x7fffffffL & flags) != 0L)
										context.card.port.kind = 0;
									else
										context.card.port.kind = 1;
									new CardReader();
									result = CardReader.updateCardState(context);
									if(isZero(result))
									{
										// The card-state update must leave the level at 5 or more,
										// else -985.
										if(context.reader.flagsC < 5L)
										{
											result = -985L;
										}
										else
										{
											long failure = -983L;
											// When the card supports none of the requested bits,
											// the level drops to 5 and -983 is returned. The same
											// code results when the reader mask shares no bit with
											// flags.
											if((context.card.flags.supported & flags) == 0L)
											{
												setLevel(context, 5L);
												context.card.flags.active = 0L;
											}
											else if((context.reader.mask & flags) != 0L)
											{
												retry:
												while(true)
												{
													long protocol;
													// Protocol 2 only when the card support, the flags
													// and the reader mask all have the bit of value 2;
													// otherwise 1.
													if((context.card.flags.supported & flags & context.reader.mask & 2L) != 0L)
														protocol = 2L;
													else
														protocol = 1L;
													short portLow = context.card.port.low;
													short portHigh = context.card.port.high;
													short requestedHigh;
													int high;
													short low;
													// Prefer the values requested by the caller when negotiation is enabled.
													if(context.card.port.kind != 0 && (low = cardRequest.low) != -1 && (requestedHigh = cardRequest.high) != -1)
													{
														high = requestedHigh;
													}
													else
													{
														low = portLow;
														high = portHigh;
													}
													while(true)
													{
														request.protocol.type = protocol;
														request.protocol.low = low;
														request.protocol.high = high;
														ReaderMessage.Response2 response = session.send(Session.CommandCode.IFD_SETPROTOCOL, request, context, null, 0L, 0L);
														// From here failure is -982, which is returned only
														// if a repower gets no response.
														failure = -982L;
														if(response != null)
														{
															result = response.result;
															if(!isZero(result) && context.card.port.kind != 0)
															{
																// Repower the card and retry with the next lower value.
																request.power.mode = 1L;
																ReaderMessage.Response2 powerResponse = session.send(Session.CommandCode.IFD_POWER, request, context, null, 0L, 33L);
																if(powerResponse != null)
																{
																	result = powerResponse.result;
																	if(isZero(result))
																	{
																		high = (short)(high - 1);
																		// The value 7 is skipped.
																		if(high == 7)
																			high = (short)(high - 1);
																		// Stepping goes on while high stays positive, e.g.
																		// from 9 it tries 8 and then 6. When high reaches 0,
																		// the original protocol error is kept.
																		if(high > 0)
																			continue;
																		result = response.result;
																	}
																}
																else
																	result = -982L;
															}
														}
														else
															result = -982L;
														// On success the values actually sent, not the
														// caller's, become the card's current pair.
														if(isZero(result))
														{
															context.card.currentHigh = (short)(int)request.protocol.high;
															context.card.currentLow = (short)(int)request.protocol.low;
															context.card.flags.active = request.protocol.type;
															break finished;
														}
														// Negotiation failed: repower once and retry without it.
														if(context.card.port.kind != 0)
														{
															// With kind cleared, the next pass uses the port's
															// values, and a failure ends the loop instead of
															// repowering again.
															context.card.port.kind = 0;
															request.power.mode = 1L;
															ReaderMessage.Response2 powerResponse = session.send(Session.CommandCode.IFD_POWER, request, context, null, 0L, 33L);
															if(powerResponse == null)
																break retry;
															result = powerResponse.result;
															if(!isZero(result))
															{
																// A failed repower that has left the level at 1 or
																// below reports -984; otherwise its own error is
																// returned.
																if(context.reader.flagsC <= 1L)
																	break unpowered;
															}
															else
															{
																context.card.buffer.length = 0;
																long parsed = CardReader.updateCardState(context);
																result = parsed;
																// A clean repower and state parse restarts the outer
																// loop, which recomputes the protocol from the
																// refreshed support flags.
																if(isZero(parsed) && isZero(parsed))
																	break;
															}
														}
														break finished;
													}
												}
											}
											result = failure;
										}
									}
								}
							}
							break done;
						}
					}
					result = -984L;
				}
				else
				{
					result = -985L;
				}
			}
		}
		// Also reached with 0 when the requested protocol was already active at level 6.
		if(isZero(result))
			setLevel(context, 6L);
		else
		{
			context.card.flags.active = 0L;
		}
		return result;
	}
}
