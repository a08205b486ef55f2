package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;

import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.db.AppPreference;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void ownerLogsInWithTheOtpSent() {
        owner("Ravi", "9876543210");
        assertOpens(NavigationActivity.class, login("9876543210"));
        assertEquals(2, AppPreference.getUserType(app));
    }
}
