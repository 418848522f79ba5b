package com.galdevan.ihp.controll;

/**
 * Server addresses and the option lists the profile and discovery screens show. The addresses are
 * settings: setApiUrl moves every endpoint to another server, such as a local one.
 */
public class AppConfig {
    public static String API_URL;
    public static String API_SAVE_ADMIN_DEVICE_TOKEN;
    public static String API_ADMIN_PUSH_NOTIFICATION;
    public static String API_DELETE_ADMIN_DEVICE_TOKEN;
    /** The server DetailsFragment reports page views to. */
    public static String DETAILS_API_URL = "https://app-backend.example/api/webservices/";

    static {
        setApiUrl("https://backend.example/api/webservices/");
    }

    public static void setApiUrl(String apiUrl) {
        API_URL = apiUrl;
        API_SAVE_ADMIN_DEVICE_TOKEN = apiUrl + "saveAdminDeviceToken";
        API_ADMIN_PUSH_NOTIFICATION = apiUrl + "adminPushNotification";
        API_DELETE_ADMIN_DEVICE_TOKEN = apiUrl + "deleteAdminDeviceToken";
    }

    public static final String[] KLookingFors = {"Playdates", "Walking partners", "Dog sitting", "Training tips", "Friendship"};
    public static final String[] KDogSize = {"Small", "Medium", "Large", "Giant"};
    public static final String[] KDogEnergies = {"Low", "Moderate", "High"};

    /** The address of a file uploaded to the server, such as a breed's image. */
    public static String downloadUrl(String fileName) {
        return API_URL + "uploads/" + fileName;
    }
}
