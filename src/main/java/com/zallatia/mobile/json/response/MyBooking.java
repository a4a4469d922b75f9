/*
 * Holds one flight booking: flight number and status, check-in data, airports, passenger,
 * reservation, dates and times, classes and a ticket number, plus a flag for extra flight details.
 * It is Parcelable and Serializable like MyAccount. The parcel form carries only twelve strings,
 * so a booking rebuilt from a parcel has null arrival date and time, airport names and codes and
 * ticket number, and a false hasFlightDetail, whatever the original held; Java serialization
 * instead covers every instance field.
 */
package com.zallatia.mobile.json.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyBooking implements Parcelable, Serializable {
	private String operatorLogo = null;
	private String flightNumber = null;
	private String flightStatus = null;
	private String checkIn = null;
	/**
	 * Holds a single combined airport string, separate from departureAirportCode and
	 * arrivalAirportCode below; only this combined field goes into the parcel.
	 */
	private String departureArrivalAirportCode = null;
	private String passengerName = null;
	private String reservationCode = null;
	private String departureDate = null;
	private String departureTime = null;
	private String checkInLink = null;
	private String bookingClass = null;
	private String arrivalDate = null;
	private String arrivalTime = null;
	private String departureAirportName;
	private String arrivalAirportName;
	private String departureAirportCode;
	private String arrivalAirportCode;
	/**
	 * Public constant strings shared with other classes; being static, they belong to neither the
	 * parcel nor the serialized form of a booking.
	 */
	public static final String BUSINESS = "Business";
	public static final String ECONOMY = "Economy";
	private String ticketNumber;
	private String cabinClass;
	/**
	 * checks if the flight booking has any further details
	 */
	private boolean hasFlightDetail = false;

	/**
	 * Reads the twelve parcelled strings in the order writeToParcel writes them; fields not read
	 * here keep their initial values, null strings and a false flag.
	 */
	public MyBooking(Parcel in) {
		operatorLogo = in.readString();
		flightNumber = in.readString();
		flightStatus = in.readString();
		checkIn = in.readString();
		departureArrivalAirportCode = in.readString();
		passengerName = in.readString();
		reservationCode = in.readString();
		departureDate = in.readString();
		departureTime = in.readString();
		checkInLink = in.readString();
		bookingClass = in.readString();
		cabinClass = in.readString();
	}

	/**
	 * Leaves every field null or false, to be filled through setters.
	 */
	public MyBooking() {

	}

	@Override
	public int describeContents() {
		// Zero means the parcel contains no file descriptors.
		return 0;
	}

	/**
	 * Writes the twelve strings in a fixed order that the Parcel constructor must follow exactly;
	 * adding a field to the parcel means adding it at the same position in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(operatorLogo);
		dest.writeString(flightNumber);
		dest.writeString(flightStatus);
		dest.writeString(checkIn);
		dest.writeString(departureArrivalAirportCode);
		dest.writeString(passengerName);
		dest.writeString(reservationCode);
		dest.writeString(departureDate);
		dest.writeString(departureTime);
		dest.writeString(checkInLink);
		dest.writeString(bookingClass);
		dest.writeString(cabinClass);
	}

	/**
	 * Android finds this field by the name CREATOR when unparcelling a MyBooking, so it must
	 * remain public and static under that name.
	 */
	public static final Parcelable.Creator<MyBooking> CREATOR = new Parcelable.Creator<MyBooking>() {
		@Override
		public MyBooking createFromParcel(Parcel in) {
			return new MyBooking(in);
		}

		@Override
		public MyBooking[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new MyBooking[size];
		}
	};

	public String getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(String checkIn) {
		this.checkIn = checkIn;
	}

	public String getOperatorLogo() {
		return operatorLogo;
	}

	public void setOperatorLogo(String operatorLogo) {
		this.operatorLogo = operatorLogo;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

	public String getFlightStatus() {
		return flightStatus;
	}

	public void setFlightStatus(String flightStatus) {
		this.flightStatus = flightStatus;
	}

	public String getDepartureArrivalAirportCode() {
		return departureArrivalAirportCode;
	}

	public void setDepartureArrivalAirportCode(String departureArrivalAirportCode) {
		this.departureArrivalAirportCode = departureArrivalAirportCode;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public String getReservationCode() {
		return reservationCode;
	}

	public void setReservationCode(String reservationCode) {
		this.reservationCode = reservationCode;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getCheckInLink() {
		return checkInLink;
	}

	public void setCheckInLink(String checkInLink) {
		this.checkInLink = checkInLink;
	}

	public String getBookingClass() {
		return bookingClass;
	}

	public void setBookingClass(String bookingClass) {
		this.bookingClass = bookingClass;
	}

	public void setArrivalDate(String arrivalDate) {
		this.arrivalDate = arrivalDate;
	}

	public String getArrivalDate() {
		return arrivalDate;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setDepartureAirportName(String departureAirportName) {
		this.departureAirportName = departureAirportName;
	}

	public String getDepartureAirportName() {
		return departureAirportName;
	}

	public void setArrivalAirportName(String arrivalAirportName) {
		this.arrivalAirportName = arrivalAirportName;
	}

	public String getArrivalAirportName() {
		return arrivalAirportName;
	}

	public void setDepartureAirportCode(String departureAirportCode) {
		this.departureAirportCode = departureAirportCode;
	}

	public String getDepartureAirportCode() {
		return departureAirportCode;
	}

	public void setArrivalAirportCode(String arrivalAirportCode) {
		this.arrivalAirportCode = arrivalAirportCode;
	}

	public String getArrivalAirportCode() {
		return arrivalAirportCode;
	}

	/**
	 * Returns the flag set through setHasFlightDetail; it is false by default and for any booking
	 * rebuilt from a parcel.
	 */
	public boolean hasFlightDetail() {
		return hasFlightDetail;
	}

	public void setHasFlightDetail(boolean hasFlightDetail) {
		this.hasFlightDetail = hasFlightDetail;
	}

	public String getTicketNumber() {
		return ticketNumber;
	}

	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	/**
	 * Cabin class is carried through the parcel, written last after bookingClass, unlike
	 * ticketNumber just above.
	 */
	public String getCabinClass() {
		return cabinClass;
	}

	public void setCabinClass(String cabinClass) {
		this.cabinClass = cabinClass;
	}

}
