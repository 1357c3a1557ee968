/*
 * Holds one decoded card event as public fields and turns its two numeric code fields into names.
 * The constructor fixes the special-event flag and allocates the contract priority array and the
 * EventTicket, so a fresh event already has both objects; callers fill the remaining fields
 * directly. getEventCodeCircumstancesText and getEventCodeTransportMeanText map EventCode and
 * EventCodeTransportMean through the constant tables below. toString prints each of those codes
 * next to its name.
 */
package co.evmetec.ravkavlib.core.rav_kav_objects;

import java.util.Arrays;

public class RavKavEvent extends RavKavObject {
	/**
	 * Values for EventCode, read by getEventCodeCircumstancesText; 10 and 11 have no constant
	 * here, so those codes map to an empty name.
	 */
	public static final int EVENT_CODE_CIRCUMSTANCES_UNSPECIFIED 										= 0b0;		// 0
	public static final int EVENT_CODE_CIRCUMSTANCES_ENTRY												= 0b1;		// 1
	public static final int EVENT_CODE_CIRCUMSTANCES_EXIT 												= 0b10;		// 2
	public static final int EVENT_CODE_CIRCUMSTANCES_PASSAGE 											= 0b11;		// 3
	public static final int EVENT_CODE_CIRCUMSTANCES_ON_BOARD_CONTROL 									= 0b100;	// 4
	public static final int EVENT_CODE_CIRCUMSTANCES_TEST 												= 0b101;	// 5
	public static final int EVENT_CODE_CIRCUMSTANCES_INTERCHANGE_ENTRY 									= 0b110;	// 6
	public static final int EVENT_CODE_CIRCUMSTANCES_INTERCHANGE_EXIT 									= 0b111;	// 7
	public static final int EVENT_CODE_CIRCUMSTANCES_OTHER_USAGE 										= 0b1000;	// 8
	public static final int EVENT_CODE_CIRCUMSTANCES_CANCELLATION 										= 0b1001;	// 9
	public static final int EVENT_CODE_CIRCUMSTANCES_CONTRACT_LOADING_WITH_IMMEDIATE_FIRST_USE 			= 0b1100;	// 12
	public static final int EVENT_CODE_CIRCUMSTANCES_CONTRACT_LOADING 									= 0b1101;	// 13
	public static final int EVENT_CODE_CIRCUMSTANCES_APPLICATION_ISSUING 								= 0b1110;	// 14
	public static final int EVENT_CODE_CIRCUMSTANCES_APPLICATION_INVALIDATION 							= 0b1111;	// 15
	
	/**
	 * Values for EventCodeTransportMean covering every number from 0 to 15; any value outside that
	 * range gets an empty name.
	 */
	public static final int EVENT_CODE_TRANSPORT_MEAN_UNSPECIFIED 										= 0b0;		// 0
	public static final int EVENT_CODE_TRANSPORT_MEAN_URBAN_BUS 										= 0b1;		// 1	
	public static final int EVENT_CODE_TRANSPORT_MEAN_INTERURBAN_BUS 									= 0b10;		// 2
	public static final int EVENT_CODE_TRANSPORT_MEAN_SUBWAY 											= 0b11;		// 3
	public static final int EVENT_CODE_TRANSPORT_LIGHT_RAIL 											= 0b100;	// 4
	public static final int EVENT_CODE_TRANSPORT_TRAIN 													= 0b101;	// 5
	public static final int EVENT_CODE_TRANSPORT_FERRY_OR_BOAT 											= 0b110;	// 6
	public static final int EVENT_CODE_TRANSPORT_TOLL 													= 0b111;	// 7
	public static final int EVENT_CODE_TRANSPORT_PARKING 												= 0b1000;	// 8
	public static final int EVENT_CODE_TRANSPORT_TAXI 													= 0b1001;	// 9
	public static final int EVENT_CODE_TRANSPORT_TUNNEL_OR_BRIDGE 										= 0b1010;	// 10
	public static final int EVENT_CODE_TRANSPORT_REFILLING 												= 0b1011;	// 11
	public static final int EVENT_CODE_TRANSPORT_BREAK_DOWN 											= 0b1100;	// 12
	public static final int EVENT_CODE_TRANSPORT_REPAIR 												= 0b1101;	// 13
	public static final int EVENT_CODE_TRANSPORT_HIGH_SPEED_TRAIN 										= 0b1110;	// 14
	public static final int EVENT_CODE_TRANSPORT_OTHER 													= 0b1111;	// 15
	
	/**
	 * Contract priority codes; 6 to 11 are not defined here, and every defined value fits in a
	 * byte.
	 */
	public static final int CONTRACT_PRIORITY_CURRENT_SEASON_PASS_OR_FREE_CERTIFICATE					= 0b0;		// 0
	public static final int CONTRACT_PRIORITY_NEXT_SEASON_PASS 											= 0b1;		// 1
	public static final int CONTRACT_PRIORITY_CURRENT_RESTRICTED_SEASON_PASS 							= 0b10;		// 2
	public static final int CONTRACT_PRIORITY_NEXT_RESTRICTED_SEASON_PASS 								= 0b11;		// 3
	public static final int CONTRACT_PRIORITY_CURRENT_ONE_TIME_MULTI_RIDE_OR_STORED_VALUE 				= 0b100;	// 4
	public static final int CONTRACT_PRIORITY_NEXT_ONE_TIME_MULTI_RIDE_OR_STORED_VALUE 					= 0b101;	// 5
	public static final int CONTRACT_PRIORITY_NOT_FOR_TRANSPORT 										= 0b1100;	// 12
	public static final int CONTRACT_PRIORITY_INVALID 													= 0b1101;	// 13
	public static final int CONTRACT_PRIORITY_ERASABLE 													= 0b1110;	// 14
	public static final int CONTRACT_PRIORITY_ABSENT 													= 0b1111;	// 15
	
	/**
	 * Fixed at construction and exposed only through isSpecialEvent(), since no method assigns it.
	 */
	private boolean isSpecialEvent;
	
	public long EventDateTimeStamp;
	public long EventDateFirstTimeStamp;
	/**
	 * Allocated with 8 zeroed entries by the constructor; toString prints it with Arrays.toString.
	 */
	public byte[] EventBestContractPriority;
	public short EventDevice;
	public int EventPlaceStation;
	public int EventPlace;
	public int EventLine;
	public short EventRunId;
	public short UnusedEventVehicle;
	public EventTicket eventTicket;
	public short EventInterchangeRights;
	public short EventEntryValidContracts;
	public short UnusedEventDevice;
	public short EventPassengersNumber;
	public short EventVersionNumber;
	public short EventServiceProvider;
	public short EventContractPointer;
	/**
	 * Not printed by toString, unlike EventCode.
	 */
	public short EventCode_XY;
	public short EventCode;
	public short EventCodeTransportMean;
	public short EventJourneyInterchange;
	public short EndOfInterchangeMinute;
	/**
	 * Package-private and left null by the constructor, so toString prints "null" for it until it
	 * is assigned.
	 */
	byte[] Spare;
	
	/**
	 * isSpecialEvent cannot be changed afterwards; the other fields start at zero, apart from the
	 * two objects created here.
	 */
	public RavKavEvent(int id, boolean isSpecialEvent) {
		super(id);
		this.isSpecialEvent = isSpecialEvent;
		this.EventBestContractPriority = new byte[8];
		this.eventTicket = new EventTicket();
	}
	
	/**
	 * Switching on a short works with these int case labels because each is a compile-time
	 * constant within short range. For example, EventCode 13 returns "CONTRACT_LOADING", while 10,
	 * 11 or a negative value returns an empty string.
	 */
	public String getEventCodeCircumstancesText() {
		switch (this.EventCode) {
		case EVENT_CODE_CIRCUMSTANCES_UNSPECIFIED: return "UNSPECIFIED";
		case EVENT_CODE_CIRCUMSTANCES_ENTRY: return "ENTRY";
		case EVENT_CODE_CIRCUMSTANCES_EXIT: return "EXIT";
		case EVENT_CODE_CIRCUMSTANCES_PASSAGE: return "PASSAGE";
		case EVENT_CODE_CIRCUMSTANCES_ON_BOARD_CONTROL: return "ON_BOARD_CONTROL";
		case EVENT_CODE_CIRCUMSTANCES_TEST: return "TEST";
		case EVENT_CODE_CIRCUMSTANCES_INTERCHANGE_ENTRY: return "INTERCHANGE_ENTRY";
		case EVENT_CODE_CIRCUMSTANCES_INTERCHANGE_EXIT: return "INTERCHANGE_EXIT";
		case EVENT_CODE_CIRCUMSTANCES_OTHER_USAGE: return "OTHER_USAGE";
		case EVENT_CODE_CIRCUMSTANCES_CANCELLATION: return "CANCELLATION";
		case EVENT_CODE_CIRCUMSTANCES_CONTRACT_LOADING_WITH_IMMEDIATE_FIRST_USE: return "CONTRACT_LOADING_WITH_IMMEDIATE_FIRST_USE";
		case EVENT_CODE_CIRCUMSTANCES_CONTRACT_LOADING: return "CONTRACT_LOADING";
		case EVENT_CODE_CIRCUMSTANCES_APPLICATION_ISSUING: return "APPLICATION_ISSUING";
		case EVENT_CODE_CIRCUMSTANCES_APPLICATION_INVALIDATION: return "APPLICATION_INVALIDATION";
		default: return "";
		}
	}

	/**
	 * Uses the same scheme as the circumstances lookup; for example, 4 gives "LIGHT_RAIL" and 16
	 * gives an empty string.
	 */
	public String getEventCodeTransportMeanText() {
		switch (this.EventCodeTransportMean) {
		case EVENT_CODE_TRANSPORT_MEAN_UNSPECIFIED: return "UNSPECIFIED";
		case EVENT_CODE_TRANSPORT_MEAN_URBAN_BUS: return "URBAN_BUS";
		case EVENT_CODE_TRANSPORT_MEAN_INTERURBAN_BUS: return "INTERURBAN_BUS";
		case EVENT_CODE_TRANSPORT_MEAN_SUBWAY: return "SUBWAY";
		case EVENT_CODE_TRANSPORT_LIGHT_RAIL: return "LIGHT_RAIL";
		case EVENT_CODE_TRANSPORT_TRAIN: return "TRAIN";
		case EVENT_CODE_TRANSPORT_FERRY_OR_BOAT: return "FERRY_OR_BOAT";
		case EVENT_CODE_TRANSPORT_TOLL: return "TOLL";
		case EVENT_CODE_TRANSPORT_PARKING: return "PARKING";
		case EVENT_CODE_TRANSPORT_TAXI: return "TAXI";
		case EVENT_CODE_TRANSPORT_TUNNEL_OR_BRIDGE: return "TUNNEL_OR_BRIDGE";
		case EVENT_CODE_TRANSPORT_REFILLING: return "REFILLING";
		case EVENT_CODE_TRANSPORT_BREAK_DOWN: return "BREAK_DOWN";
		case EVENT_CODE_TRANSPORT_REPAIR: return "REPAIR";
		case EVENT_CODE_TRANSPORT_HIGH_SPEED_TRAIN: return "HIGH_SPEED_TRAIN";
		case EVENT_CODE_TRANSPORT_OTHER: return "OTHER";
		default: return "";
		}
	}
	
	public boolean isSpecialEvent() {
		return this.isSpecialEvent;
	}
	
	/**
	 * Codes are printed as number, space, name, so EventCode 1 appears as "1 ENTRY" and an unknown
	 * code leaves a trailing space. eventTicket is printed through its own toString.
	 */
	@Override
	public String toString() {
		return "RavKavEvent{" +
			"isSpecEventCodeialEvent=" + isSpecialEvent +
			", EventDateTimeStamp=" + EventDateTimeStamp +
			", EventDateFirstTimeStamp=" + EventDateFirstTimeStamp +
			", EventBestContractPriority=" + Arrays.toString(EventBestContractPriority) +
			", EventDevice=" + EventDevice +
			", EventPlaceStation=" + EventPlaceStation +
			", EventPlace=" + EventPlace +
			", EventLine=" + EventLine +
			", EventRunId=" + EventRunId +
			", UnusedEventVehicle=" + UnusedEventVehicle +
			", EventTicket=" + eventTicket.toString() +
			", EventInterchangeRights=" + EventInterchangeRights +
			", EventEntryValidContracts=" + EventEntryValidContracts +
			", UnusedEventDevice=" + UnusedEventDevice +
			", EventPassengersNumber=" + EventPassengersNumber +
			", EventVersionNumber=" + EventVersionNumber +
			", EventServiceProvider=" + EventServiceProvider +
			", EventContractPointer=" + EventContractPointer +
			", EventCode=" + EventCode + " " + getEventCodeCircumstancesText() +
			", EventCodeTransportMean=" + EventCodeTransportMean + " " + getEventCodeTransportMeanText() +
			", EventJourneyInterchange=" + EventJourneyInterchange +
			", EndOfInterchangeMinute=" + EndOfInterchangeMinute +
			", Spare=" + Arrays.toString(Spare) +
		'}';
	}
}
