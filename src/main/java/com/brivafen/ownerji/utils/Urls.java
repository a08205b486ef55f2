/*
 * Holds the server endpoint names the app uses, as public string constants with one field per
 * remote operation. The fields are loosely grouped: one-time passwords and users; warehouses, jobs
 * and dashboards; logs and reminders; customers; invoices and services; vendors, payments, bank
 * and GST records; expenses; roles, family members and sub-users; and admin-only listings. The
 * class has no methods or state beyond these values, and callers read the fields directly by name.
 */
package com.brivafen.ownerji.utils;

/**
 * Every field is a static final String set from a literal, so it is a compile-time constant that
 * Java inlines into each class that reads it. After changing a value, rebuild those classes as
 * well, or they keep using the old text.
 */
public class Urls {
    /**
     * Each value is a bare name with no scheme, host or leading slash, so a caller must supply the
     * rest of the address. Keep spelling, case and separators exactly as written, because the text
     * is used as it stands.
     */
    public static final String URL_SEND_OTP = "send_otp";
    /**
     * Differs from URL_SEND_OTP only by its suffix. The two are separate routes, so swapping one
     * for the other changes which remote operation is called.
     */
    public static final String URL_SEND_OTP_WITHOUT_USER = "send_otp_without_user";
    public static final String URL_VERIFY_OTP = "verify_otp";


    public static final String URL_REGISTER_USER = "register_user";
     public static final String URL_GET_USER_DETAILS = "get_user_details";
     public static final String URL_GET_USER_BY_MOBILE = "get_user_bymobile";

    /**
     * This is the only value here that joins words with hyphens instead of underscores. Keep it as
     * written rather than bringing it in line with the others.
     */
    public static final String URL_JOB_LIST = "get-job-list";


    public static final String URL_WAREHOUSE_LIST = "get_warehouse_list";

    public static final String URL_WAREHOUSE_DETAIL = "get_warehouse_details";

    public static final String URL_DASHBOARD_DATA = "get_dashboard_data";
    public static final String URL_DASHBOARD_ADMIN = "get_dashboard_admin";

    public static final String URL_PUBLISH_WAREHOUSE_BRIVAFEN = "publish_warehouse_brivafen";

    public static final String URL_GET_LOGS= "get_logs";
    public static final String URL_GET_REMINDER_COUNT= "get_reminder_list_count";
    public static final String URL_GET_REMINDER_LIST= "get_reminder_list";
    public static final String URL_SAVE_LOGS= "save_log";
    public static final String URL_SAVE_REMINDER= "save_reminder";
    public static final String URL_DELETE_REMINDER= "delete_reminder";
    public static final String URL_DELETE_LOG= "delete_log";
    public static final String URL_CUSTOMER_LIST= "get_customer_list";
    public static final String URL_SAVE_CUSTOMER= "save_customer";
    /**
     * Several constant names do not match their values, as here and in URL_SAVE_SERVICE_TYPE,
     * URL_UPLOAD_SERVICE_ICON, URL_ADMIN_USER_LIST, URL_SAVE_WAREHOUSE and URL_ACTIVATE_USER. When
     * tracing a route, search by value as well as by field name.
     */
    public static final String URL_DELETE_CUSTOMER= "delete_customer_status";
    public static final String URL_CUSTOMER_DETAILS= "get_customer_details";
    public static final String URL_UPLOAD_CUSTOMER_LOGO= "upload_customer_logo";
    public static final String URL_UPLOAD_CUSTOMER_IMG= "upload_customer_image";
    public static final String URL_CUSTOMER_ADDRESS= "get_customer_addresses";
    public static final String URL_SAVE_CUSTOMER_ADDRESS= "save_customer_address";
    public static final String URL_CUSTOMER_CONTACTS= "get_customer_contacts";
    public static final String URL_SAVE_CUSTOMER_CONTACT= "save_customer_contact";
    public static final String URL_GET_INVOICE_LIST= "get_invoice_list";
    public static final String URL_SAVE_INVOICE= "save_invoice";
    public static final String URL_DELETE_INVOICE_DATA= "delete_invoice_data";
    public static final String URL_GET_INVOICE_DETAILS= "get_invoice_details";
    public static final String URL_GET_INVOICE_DOCS= "get_invoice_docs";
    public static final String URL_SAVE_WAREHOUSE_DOCS= "save_warehouse_docs";
    public static final String URL_UPLOAD_INVOICE_DOC= "upload_invoice_doc";
    public static final String URL_GET_INVOICE_SERVICES= "get_invoice_services";
    public static final String URL_SAVE_INVOICE_SERVICE= "save_invoice_services";
    public static final String URL_DELETE_INVOICE_SERVICE= "delete_invoice_service";
    public static final String URL_INVOICE_DOWNLOAD= "invoice_download";
    public static final String URL_SAVE_SERVICE_TYPE= "save_order_type";
    public static final String URL_UPLOAD_SERVICE_ICON= "save_service_icon";
    public static final String URL_GET_ORDER_TYPES= "get_order_types";
    public static final String URL_GET_VENDOR_LIST= "get_vendor_list";
    public static final String URL_SAVE_VENDOR= "save_vendor";
    public static final String URL_GET_PAYMENT_LIST= "get_payment_list";
    public static final String URL_SAVE_PAYMENT= "save_payment";
    public static final String URL_GET_PAYMENT_DETAILS= "get_payment_details";
    public static final String URL_UPDATE_ADMIN_USER= "update_user_for_admin";
    public static final String URL_GET_BANK_ACCOUNT_LIST= "get_banks_list";
    public static final String URL_SAVE_BANK_DETAILS= "save_bank_detail";
    public static final String URL_GET_BANK_ACCOUNT_DETAILS= "get_bank_details";
    public static final String URL_GET_GST_LIST= "get_gst_detail_list";
    public static final String URL_SAVE_GST_DETAILS= "save_gst_detail";
    public static final String URL_GET_GST_DETAILS= "get_gst_details";
    /**
     * The field name is plural but the value ends in the singular "invoice". Only the value
     * matters for the request, so do not rename the value to match the field.
     */
    public static final String URL_GET_CUSTOMER_INVOICES= "get_customer_invoice";
    public static final String URL_GET_BANK_NAME_ICON= "get_bank_name_and_icon";
    public static final String URL_SAVE_SERIES_INVOICE= "save_series_invoice";
    public static final String URL_GET_EXPENSES= "get_expenses";
    public static final String URL_SAVE_EXPENSE= "save_expense";
    public static final String URL_GET_EXPENSE_DETAIL= "get_expense_details";
    public static final String URL_UPLOAD_EXPENSE_DOC= "upload_expense_doc";
    public static final String URL_ROLE_LIST= "get_role_list";
    public static final String URL_SAVE_ROLE= "save_role";
    public static final String URL_GET_FAMILY_USER_LIST= "get_familyuser_list";
    public static final String URL_ADD_FAMILY_MEMBER= "add_family_member";
    public static final String URL_SUBUSER_LIST= "get_subuser_list";
    public static final String URL_SAVE_SUBUSER= "save_sub_user";
    public static final String URL_UPLOAD_USER_LOGO= "upload_user_logo";
    public static final String URL_UPLOAD_USER_SIGN= "upload_user_sign";
    public static final String URL_UPLOAD_USER_IMAGE= "upload_user_image";
    public static final String URL_ACCESS_FAMILY_MEMBER= "access_familyuser";
    public static final String URL_SAVE_USER_DETAILS= "save_user_detail";
    public static final String URL_GET_EXPENSE_PAYMENTS= "get_expense_payment_list";
    public static final String URL_SAVE_EXPENSE_PAYMENT= "save_expense_payment";
    public static final String URL_GET_EXPENSE_PAYMENT_DETAIL= "get_expense_payment_details";
    public static final String URL_DELETE_FAMILY_MEMBER= "delete_family_user";
    public static final String URL_UPLOAD_EXPENSE_PAY_DOC= "upload_expense_payment_doc";
    public static final String URL_CREATE_FAMILY_GROUP= "create_family_group";
    /**
     * The "_for_admin" values pair with non-admin routes such as URL_WAREHOUSE_LIST and
     * URL_WAREHOUSE_DETAIL. Choosing the admin or plain constant picks the route variant, not a
     * parameter.
     */
    public static final String URL_ADMIN_WH_LIST= "get_warehouse_list_for_admin";
    public static final String URL_ADMIN_WH_DETAIL= "get_warehouse_details_for_admin";
    public static final String URL_SAVE_ADMIN_WH= "save_warehouse_for_admin";
    public static final String URL_ADMIN_USER_LIST= "warehouse_owner_user_detail_list";
    public static final String URL_ADMIN_OWNER_LIST= "warehouse_owner_user_list";
    public static final String URL_ADMIN_USER_DETAIL= "get_user_details_for_admin";
    public static final String URL_UPLOAD_WAREHOUSE_IMG= "upload_warehouse_image";
    /**
     * These last two fields are written as final static rather than static final. The modifier
     * order has no effect, and they behave exactly like every other field.
     */
    public final static String URL_SAVE_WAREHOUSE= "save_warehouse_partner";
    public final static String URL_ACTIVATE_USER= "activate_subuser";
}
