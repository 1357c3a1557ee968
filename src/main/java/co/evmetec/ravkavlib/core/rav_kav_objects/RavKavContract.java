/*
 * A plain holder with public fields written directly: primitives start at 0 or false, each array
 * is allocated at its fixed size per instance, and the boxed fields (Integer, Short, Long) start
 * as null, so for them unset differs from 0. ride stays null until a Ride is assigned.
 */
package co.evmetec.ravkavlib.core.rav_kav_objects;

/**
 * One contract record as ContractDecoder fills it.
 */
public class RavKavContract extends RavKavObject {
	public short ContractVersion_Number;
	public boolean contractAuthenticated;
	public int contractValidityStartDateDateReverse;
	public short ContractProvider;
	public short ContractTariffUsage;
	public short ContractTariffCounter;
	public short ContractTariff;
	public long ContractSaleDate;
	public int ContractSaleDevice;
	public int ContractSaleNumberDaily;
	public short ContractJourneyInterchanges;
	public short ContractRestirctTimeCode;
	public short ContractRestirctCode;
	public short ContractRestirctDuration;
	/**
	 * Boxed, so it reads null until set, unlike the primitive fields beside it.
	 */
	public Integer contractValidityEndDateDateCompact;
	public Integer contractValidityDuration;
	public short ContractPeriodJourneys;
	public Short contractCustomerProfile;
	public short ContractPassengersNumber;
	public long ContractUserInfo;
	public int Contract_Spatial_Span;
	/**
	 * Fixed length 6; an index of 6 or more throws ArrayIndexOutOfBoundsException.
	 */
	public long[] Extended_Valid_Zones = new long[6];
	public int[] Valid_Fare_Codes = new int[6];
	public long[] Extended_Valid_Fare_Codes = new long[6];
	public int[] ValidLines = new int[8];
	public Ride ride;
	public int ContractValidity_StartStation;
	public int ContractValidity_EndStation;
	public long[] Extended_Valid_Rides = new long[4];
	public long[] Extended_Valid_Ride_And_RunType__Line_Org_Dest = new long[3];
	public short[] Extended_Valid_Ride_And_RunType__RunType = new short[3];
	public long[] Extended_Valid_Ride_And_RunID__Line_Org_Dest = new long[3];
	public int[] Extended_Valid_Ride_And_RunID__RunId = new int[3];
	public int[] Extended_Ride_Run_And_Seat__Line = new int[2];
	public short[] Extended_Ride_Run_And_Seat__Origin = new short[2];
	public long[] Extended_Ride_Run_And_Seat__Destination = new long[2];
	public long[] Extended_Ride_Run_And_Seat__Run_ID = new long[2];
	public short[] Extended_Ride_Run_And_Seat__Coach = new short[2];
	public short[] Extended_Ride_Run_And_Seat__Seat = new short[2];
	public int ContractValid_Here_And_Now;
	public short Extended_ParkingDataLength1;
	public short ContractEtt;
	public int[] SpatialContractId = new int[12];
	public int Contract_Ticket_Type;
	public int Predefined;
	public int EttCode;
	public long Area;
	/**
	 * A primitive, so an unset start reads 0 ms, while the end date below reads null.
	 */
	public long contractValidityStartDateMs;
	public Long contractValidityEndDateOrDurationEndDateInMs;

	/**
	 * Only id is passed on; every other field keeps its default until written.
	 */
	public RavKavContract(int id) {
		super(id);
	}

	/**
	 * A missing profile and a profile of 0 both give 0 here.
	 */
	public int getContractCustomerProfileOr0() {
		return contractCustomerProfile == null ? 0 : contractCustomerProfile;
	}

	/**
	 * A valid ride (extended record type 3): the upper 16 bits, then the start and end station.
	 */
	public static class Ride {
		public int line;
		public int startStation;
		public int endStation;

		/**
		 * Stores the values as given, with no range check.
		 */
		public Ride(int line, int startStation, int endStation) {
			this.line = line;
			this.startStation = startStation;
			this.endStation = endStation;
		}
	}
}
