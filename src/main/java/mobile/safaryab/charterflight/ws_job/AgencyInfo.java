/*
 * Fixed settings for one agency: its ID, server host and port, social handles, phone, and site,
 * service and policy URLs. PrivacyPageURL appends AgencyID as the AID query value, so changing the
 * ID changes that link.
 */
package mobile.safaryab.charterflight.ws_job;

public class AgencyInfo {
    public static final String AgencyID = "YOUR_AGENCY_ID";
    public static final int ServerPort = 40005;
    public static final String ServerIP = "booking.example";
    public static final String InstagramID = "sampleagency";
    public static final String TelegramID = "sampleagency1";
    public static final String CountryPhoneCode = "+98";
    public static final String Phone1 = "2155501234";
    public static final String LawCharteriPageURL = "http://agency.example/LawCharteri.html";
    public static final String WebSiteURL = "http://agency.example/";
    public static final String WSURL = "http://api.flights.example/";
    public static final String PrivacyPageURL = "http://booking.example/privacy.aspx?AID=" + AgencyID;
}
