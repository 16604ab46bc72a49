/*
 * Holds flight search and booking details in one lazily created shared object: departure date,
 * city parameters and names, cabin class, passenger count, flight number and times, airline, price
 * and a bank flag. Callers get the object from getInstance and pass values between one another
 * through setters and later getters. Each setter stores its argument as given, and each getter
 * returns it unchanged, with no parsing or validation. The strings stay null until set, and only
 * getDepDate has a side effect, a debug log.
 */
package mobile.safaryab.charterflight.util;

import android.util.Log;

public class SharedValues {
    /**
     * The single object, created on the first getInstance call and reused for as long as the class
     * stays loaded.
     */
    private static SharedValues instance;

    private String depDate;
    private String depCityParam;
    private String desCityParam;
    private String cabinclass;

    private String passengersCount;
    private String flightNumber;
    private String flightTime;
    private String formatedTime;

    private String airline;
    private String airlineImage;
    private String ajency_online_ID;

    private String depCityName;
    private String desCityName;

    /**
     * Starts false, while every string field starts null until its setter runs.
     */
    private boolean haveBank = false;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private SharedValues()
    {
    }

    public static synchronized SharedValues getInstance()
    {
        // Because the method is synchronized, two threads calling at once cannot each create an
        // instance; the getters and setters themselves take no lock.
        if(instance == null)
        {
            instance = new SharedValues();
        }
        return instance;
    }

    public void setDepCityParam(String depCityParam) {
        this.depCityParam = depCityParam;
    }

    public void setDesCityParam(String desCityParam) {
        this.desCityParam = desCityParam;
    }

    public void setDepDate(String depDate) {
        this.depDate = depDate;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public void setAjency_online_ID(String ajency_online_ID) {
        this.ajency_online_ID = ajency_online_ID;
    }

    public void setCabinclass(String cabinclass) {
        this.cabinclass = cabinclass;
    }

    public void setDepCityName(String depCityName) {
        this.depCityName = depCityName;
    }

    public void setDesCityName(String desCityName) {
        this.desCityName = desCityName;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Declared after its setter, which Java allows because methods may use fields declared
     * anywhere in the class.
     */
    private String totalPrice;

    public void setAirlineImage(String airlineImage) {
        this.airlineImage = airlineImage;
    }

    public void setHaveBank(boolean haveBank) {
        this.haveBank = haveBank;
    }

    public void setPassengersCount(String passengersCount) {
        this.passengersCount = passengersCount;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setFlightTime(String flightTime) {
        this.flightTime = flightTime;
    }

    public String getDepCityParam() {
        return depCityParam;
    }

    public String getDesCityParam() {
        return desCityParam;
    }

    public String getDepDate() {
        // Logs on every call under the tag SharedValues; for example, an unset date prints
        // getDepDate: null.
        Log.d("SharedValues", "getDepDate: " + depDate);
        return depDate;
    }

    public String getAirline() {
        return airline;
    }

    public String getAjency_online_ID() {
        return ajency_online_ID;
    }

    public String getCabinclass() {
        return cabinclass;
    }

    public String getDepCityName() {
        return depCityName;
    }

    public String getDesCityName() {
        return desCityName;
    }

    public boolean isHaveBank() {
        return haveBank;
    }

    public String getPassengersCount() {
        return passengersCount;
    }

    public String getFlightNumber() {
        return flightNumber;
    }
    public String getFormatedTime() {
        return formatedTime;
    }

    public void setFormatedTime(String formatedTime) {
        this.formatedTime = formatedTime;
    }

    public String getFlightTime() {
        return flightTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getAirlineImage() {
        return airlineImage;
    }
}
