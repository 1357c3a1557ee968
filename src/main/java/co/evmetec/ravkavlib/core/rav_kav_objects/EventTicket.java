package co.evmetec.ravkavlib.core.rav_kav_objects;

/**
 * The ticket part of an event: route system, fare code and the amount debited.
 */
public class EventTicket {
	public short RouteSystem;
	public short FareCode;
	public int DebitAmount;

	@Override
	public String toString() {
		return "EventTicket{RouteSystem=" + RouteSystem + ", FareCode=" + FareCode + ", DebitAmount=" + DebitAmount + '}';
	}
}
