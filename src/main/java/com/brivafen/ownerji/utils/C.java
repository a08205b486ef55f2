/*
 * Holds the app's fixed lookup tables as public static lists and arrays. Most come in pairs where
 * the entry at one index of a label list matches the same index of its key or id list. The image
 * tables pair each photo title with a numeric type, and getMainCat turns them into a fresh
 * two-level grouping of SubCat slots under MainCat headings, each slot with an empty image list
 * for callers to fill. The isOwner, isAdmin and isEmployee checks read the stored user type and
 * sub-user type from AppPreference on every call.
 */
package com.brivafen.ownerji.utils;

import android.content.Context;

import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.WhDocImg;

import java.util.ArrayList;

/**
 * Every member is static. The lists use double-brace initialisation, which makes each one an
 * anonymous ArrayList subclass that stays mutable, so an add or remove anywhere changes it for
 * every reader in the process.
 */
public class C {
    public static ArrayList<String> job_types = new ArrayList<String>() {
        {
            add("Daily Routine");
            add("Sales Demand");
        }
    };

    public static ArrayList<String> priority = new ArrayList<String>() {
        {
            add("High");
            add("Medium");
            add("Low");
        }
    };

    public static ArrayList<String> job_status = new ArrayList<String>() {
        {
            add("Cancelled");
            add("Scheduled");
            add("Not started");
            add("In Progress");
            add("Done");

        }
    };

    /**
     * Holds 0 to 31, so img_types.get(i) equals i. getMainCat uses this list to turn a title's
     * position in img_titles into its image type, so both lists must keep the same length (32) and
     * order.
     */
    public static ArrayList<Integer> img_types = new ArrayList<Integer>() {
        {
            add(0);
            add(1);
            add(2);
            add(3);
            add(4);
            add(5);
            add(6);
            add(7);
            add(8);
            add(9);
            add(10);
            add(11);
            add(12);
            add(13);
            add(14);
            add(15);
            add(16);
            add(17);
            add(18);
            add(19);
            add(20);
            add(21);
            add(22);
            add(23);
            add(24);
            add(25);
            add(26);
            add(27);
            add(28);
            add(29);
            add(30);
            add(31);
        }
    };

    /**
     * Index-aligned with img_types, so the title at position i is image type i. For example,
     * "Others" is 0, "Connect Warehouse" is 10 and "Warehouse Layout" is 31. Inserting or
     * reordering a title shifts the type of every title after it, and renaming one breaks its
     * lookup in getMainCat.
     */
    public static ArrayList<String> img_titles = new ArrayList<String>() {
        {

            add("Others");
            add("Entry Gate");
            add("Drive Way");
            add("Parking Area");
            add("Warehouse Gate");
            add("Docks");
            add("Storage Area (1)");
            add("Exterior View");
            add("Toilet");
            add("Office");
            add("Connect Warehouse");
            add("Cover Image");
            add("Dock Levelers / Ramps");
            add("Material Handling Equipment (MHE)");
            add("Storage Area (2)");
            add("Racking System / Pallet Setup");
            add("Roof / Ceiling Height");
            add("Mezzanine Floor (If any)");
            add("Warehouse Flooring (Zoom-In Shot)");
            add("Fire Safety Equipment");
            add("CCTV Camera Placement");
            add("Emergency Exit / Signage");
            add("Lighting System (Interior/Exterior)");
            add("Electric Panel Room");
            add("Water Tank / Plumbing Setup");
            add("Generator / Power Backup Area");
            add("Inverter / Battery Setup");
            add("Drainage / Sewage Area");
            add("Staff Accommodation / Rest Room");
            add("Bonded Area / Cold Storage Section");
            add("Waste Disposal Area / Scrap Yard");
            add("Warehouse Layout");
        }
    };

    /**
     * Seven keys, index-aligned with the seven labels in doc_titles; "gst" at index 6 is shown as
     * "GST Certificate".
     */
    public static ArrayList<String> doc_types = new ArrayList<String>() {
        {
            add("aadhar");
            add("pan");
            add("ownership");
            add("electricity_bill_copy");
            add("property_tax");
            add("service_provider");
            add("gst");
        }
    };

    public static ArrayList<String> doc_titles = new ArrayList<String>() {
        {
            add("Aadhar");
            add("PAN");
            add("Ownership Deed");
            add("Electricity Bill");
            add("Tax Receipt");
            add("Service Provider Agreement");
            add("GST Certificate");
        }
    };

    /**
     * One image slot in a group. main_category repeats the parent heading, img_type is a value
     * from img_types, and each instance starts with its own empty img_list.
     */
    public static class SubCat {
        public String main_category = "";
        public int img_type;
        public ArrayList<WhDocImg> img_list = new ArrayList<>();

        public SubCat(String main_category, int type) {
            this.main_category = main_category;
            this.img_type = type;
        }
    }

    /**
     * A heading that owns an ordered list of SubCat slots. getMainCat gives every slot the same
     * main_category as its heading.
     */
    public static class MainCat {
        public String main_category = "";
        public ArrayList<SubCat> sub_cat_list = new ArrayList<>();

        public MainCat(String main_category) {
            this.main_category = main_category;
        }
    }

    /**
     * Builds new objects on every call, so each caller gets its own empty img_list per slot. A
     * slot's type is found by title: "Cover Image" sits at index 11 of img_titles, and
     * img_types.get(11) gives 11. The nine groups cover 31 of the 32 titles; "Others" (type 0) is
     * in none. A title missing from img_titles makes indexOf return -1, and get(-1) throws an
     * IndexOutOfBoundsException, so each title here must match img_titles exactly.
     */
    public static ArrayList<MainCat> getMainCat(){

        ArrayList<MainCat> main_cats = new ArrayList<>();

        MainCat main_cat1 = new MainCat("Connect Warehouse");
        main_cat1.sub_cat_list.add(new SubCat("Connect Warehouse", img_types.get(img_titles.indexOf("Connect Warehouse"))));
        // Cover Image is grouped under the Connect Warehouse heading, so its main_category is that
        // heading, not its own title.
        main_cat1.sub_cat_list.add(new SubCat("Connect Warehouse", img_types.get(img_titles.indexOf("Cover Image"))));
        main_cats.add(main_cat1);

        MainCat main_cat2 = new MainCat("Entry & Exterior Areas");
        main_cat2.sub_cat_list.add(new SubCat("Entry & Exterior Areas", img_types.get(img_titles.indexOf("Entry Gate"))));
        main_cat2.sub_cat_list.add(new SubCat("Entry & Exterior Areas", img_types.get(img_titles.indexOf("Drive Way"))));
        main_cat2.sub_cat_list.add(new SubCat("Entry & Exterior Areas", img_types.get(img_titles.indexOf("Parking Area"))));
        main_cat2.sub_cat_list.add(new SubCat("Entry & Exterior Areas", img_types.get(img_titles.indexOf("Warehouse Gate"))));
        main_cat2.sub_cat_list.add(new SubCat("Entry & Exterior Areas", img_types.get(img_titles.indexOf("Exterior View"))));
        main_cats.add(main_cat2);

        MainCat main_cat3 = new MainCat("Loading & Docking");
        main_cat3.sub_cat_list.add(new SubCat("Loading & Docking", img_types.get(img_titles.indexOf("Docks"))));
        main_cat3.sub_cat_list.add(new SubCat("Loading & Docking", img_types.get(img_titles.indexOf("Dock Levelers / Ramps"))));
        main_cat3.sub_cat_list.add(new SubCat("Loading & Docking", img_types.get(img_titles.indexOf("Material Handling Equipment (MHE)"))));
        main_cats.add(main_cat3);

        MainCat main_cat4 = new MainCat("Storage & Structural Details");
        main_cat4.sub_cat_list.add(new SubCat("Storage & Structural Details", img_types.get(img_titles.indexOf("Storage Area (1)"))));
        main_cat4.sub_cat_list.add(new SubCat("Storage & Structural Details", img_types.get(img_titles.indexOf("Storage Area (2)"))));
        main_cat4.sub_cat_list.add(new SubCat("Storage & Structural Details", img_types.get(img_titles.indexOf("Racking System / Pallet Setup"))));
        main_cat4.sub_cat_list.add(new SubCat("Storage & Structural Details", img_types.get(img_titles.indexOf("Roof / Ceiling Height"))));
        main_cat4.sub_cat_list.add(new SubCat("Storage & Structural Details", img_types.get(img_titles.indexOf("Mezzanine Floor (If any)"))));
        main_cat4.sub_cat_list.add(new SubCat("Storage & Structural Details", img_types.get(img_titles.indexOf("Warehouse Flooring (Zoom-In Shot)"))));
        main_cats.add(main_cat4);

        MainCat main_cat5 = new MainCat("Safety & Security");
        main_cat5.sub_cat_list.add(new SubCat("Safety & Security", img_types.get(img_titles.indexOf("Fire Safety Equipment"))));
        main_cat5.sub_cat_list.add(new SubCat("Safety & Security", img_types.get(img_titles.indexOf("CCTV Camera Placement"))));
        main_cat5.sub_cat_list.add(new SubCat("Safety & Security", img_types.get(img_titles.indexOf("Emergency Exit / Signage"))));
        main_cat5.sub_cat_list.add(new SubCat("Safety & Security", img_types.get(img_titles.indexOf("Lighting System (Interior/Exterior)"))));
        main_cats.add(main_cat5);

        MainCat main_cat6 = new MainCat("Utility & Infrastructure");
        main_cat6.sub_cat_list.add(new SubCat("Utility & Infrastructure", img_types.get(img_titles.indexOf("Electric Panel Room"))));
        main_cat6.sub_cat_list.add(new SubCat("Utility & Infrastructure", img_types.get(img_titles.indexOf("Water Tank / Plumbing Setup"))));
        main_cat6.sub_cat_list.add(new SubCat("Utility & Infrastructure", img_types.get(img_titles.indexOf("Generator / Power Backup Area"))));
        main_cat6.sub_cat_list.add(new SubCat("Utility & Infrastructure", img_types.get(img_titles.indexOf("Inverter / Battery Setup"))));
        main_cat6.sub_cat_list.add(new SubCat("Utility & Infrastructure", img_types.get(img_titles.indexOf("Drainage / Sewage Area"))));
        main_cats.add(main_cat6);

        MainCat main_cat7 = new MainCat("Office & Amenities");
        // Slots keep the order written here, not img_titles order, so Office (type 9) comes before
        // Toilet (type 8).
        main_cat7.sub_cat_list.add(new SubCat("Office & Amenities", img_types.get(img_titles.indexOf("Office"))));
        main_cat7.sub_cat_list.add(new SubCat("Office & Amenities", img_types.get(img_titles.indexOf("Toilet"))));
        main_cat7.sub_cat_list.add(new SubCat("Office & Amenities", img_types.get(img_titles.indexOf("Staff Accommodation / Rest Room"))));
        main_cats.add(main_cat7);

        MainCat main_cat8 = new MainCat("Specialized Zones (if applicable)");
        main_cat8.sub_cat_list.add(new SubCat("Specialized Zones (if applicable)", img_types.get(img_titles.indexOf("Bonded Area / Cold Storage Section"))));
        main_cat8.sub_cat_list.add(new SubCat("Specialized Zones (if applicable)", img_types.get(img_titles.indexOf("Waste Disposal Area / Scrap Yard"))));
        main_cats.add(main_cat8);

        MainCat main_cat9 = new MainCat("Warehouse Layout");
        main_cat9.sub_cat_list.add(new SubCat("Warehouse Layout", img_types.get(img_titles.indexOf("Warehouse Layout"))));
        main_cats.add(main_cat9);

        return main_cats;
    }

    /**
     * states, gst_codes and state_codes each hold 36 entries in the same order, so one index
     * selects a name and both codes. For example, index 0 gives "Andaman and Nicobar Islands",
     * "35" and "AN".
     */
    public static String[] states = new String[]{"Andaman and Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh",
            "Assam", "Bihar", "Chandigarh", "Chattisgarh", "Dadra and Nagar Haveli", "Daman and Diu", "Delhi", "Goa",
            "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka", "Kerala",
            "Lakshadweep Islands", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland",
            "Odisha", "Pondicherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana", "Tripura",
            "Uttar Pradesh", "Uttarakhand", "West Bengal"};

    /**
     * Kept as strings so that leading zeros such as "04" and "01" survive.
     */
    public static String[] gst_codes = new String[]{"35", "37", "12",

            "18", "10", "04", "22", "26", "25", "07", "30", "24", "06",

            "02", "01", "20", "29", "32",

            "31", "23", "27", "14", "17", "15", "13", "21", "34",

            "03", "08", "11", "33", "36",

            "16", "09", "05", "19"};

    public static String[] state_codes = new String[]{"AN", "AD", "AR",

            "AS", "BH", "CH", "CT", "DN", "DD", "DL", "GA", "GJ", "HR",

            "HP", "JK", "JH", "KA", "KL", "LD", "MP",

            "MH", "MN", "ME", "MI", "NL", "OR", "PY", "PB", "RJ",

            "SK", "TN", "TS", "TR", "UP", "UT", "WB"};

    /**
     * A single entry; the trailing comma adds no element.
     */
    public static String[] payment_terms = new String[]{"1 month",};

    /**
     * tax_types[i] pairs with tax_type_ids[i], and the ids start at 1. So "no-gst 0%" is id 1 and
     * "gst 28%" is id 6; the trailing comma adds no seventh entry.
     */
    public static String[] tax_types = new String[]{"no-gst 0%", "gst 5%", "gst 12%","gst 18%","gst 24%", "gst 28%",};
    public static int[] tax_type_ids = new int[]{1,2,3,4,5,6};

    /**
     * Four labels matched by position to tds_ids 1 to 4, so "194C 2%" is id 3.
     */
    public static String[] tds = new String[]{"No TDS 0%", "194J 10%", "194C 2%","194I 10%"};
    public static int[] tds_ids = new int[]{1,2,3,4};

    /**
     * Six modes matched by position to ids 1 to 6, so "Bank Transfer" is 6.
     */
    public static String[] payment_modes = new String[]{"Cash", "UPI", "Credit/Debit Card", "Check", "Bank Remittance","Bank Transfer"};
    public static int[] payment_mode_ids = new int[]{1,2,3,4,5,6};

    /**
     * The ids are strings and run in reverse of the labels: "3PL Company" is "3" and "Warehouse
     * Owner" is "1".
     */
    public static String[] contact_types = new String[]{"3PL Company","Broker", "Warehouse Owner"};
    public static String[] contact_type_ids = new String[]{"3","2", "1"};

    /**
     * True only when the user type is not 2 and the sub-user type is 2. The three role checks
     * exclude each other. A user type of 2 makes only isOwner true, whatever the sub-type. A user
     * type other than 2 with a sub-type other than 1 or 2 makes none of them true.
     */
    public static boolean isEmployee(Context context) {
        if (AppPreference.getUserType(context) != 2 && AppPreference.getSubUserType(context) == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same user-type test as isEmployee but needs sub-user type 1. For example, user type
     * 1 with sub-type 1 is admin, and with sub-type 2 is employee.
     */
    public static boolean isAdmin(Context context) {
        if (AppPreference.getUserType(context) != 2 && AppPreference.getSubUserType(context) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks only at the user type and ignores the sub-user type.
     */
    public static boolean isOwner(Context context) {
        if (AppPreference.getUserType(context) == 2) {
            return true;
        } else {
            return false;
        }
    }
}
