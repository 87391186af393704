/*
 * Parses a small policy document with Gson into Data and checks the flat row list that
 * getAllListElements builds from it. The rows are checked first as the sequence of type codes and
 * then by casting three of them to their model classes. The casts only work if each row's type
 * code matches the class of the object it holds.
 */
package com.velvaza;

import static org.junit.Assert.assertEquals;

import com.velvaza.model.policypackage.ActivatedDevice;
import com.velvaza.model.policypackage.Data;
import com.velvaza.model.policypackage.DevicesDecision;
import com.velvaza.model.policypackage.HeadingModel;
import com.velvaza.model.policypackage.MyObjectClass;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;

/**
 * A parsed policy gives its rows, typed, in the list's order.
 */
public class PolicyTest {

    @Test
    public void parsedPolicyGivesTypedRowsInOrder() {
        Data data = new Gson().fromJson("{\"CountryPolicyImposed\":[{\"country\":\"India\"},{\"country\":\"Norway\"}],"
                + "\"AllCountryList\":[\"India\",\"Norway\"],\"ActivatedDevices\":[{\"deviceId\":\"Pixel_1\",\"ip\":\"10.0.0.2\"}],"
                + "\"WifiDevices\":[],\"DevicesDecision\":[{\"deviceId\":\"Pixel_1\",\"decision\":\"accept\"}]}", Data.class);
        ArrayList<MyObjectClass> rows = data.getAllListElements().getGenericObjList();

        int[] types = new int[rows.size()];
        for (int i = 0; i < types.length; i++)
            types[i] = rows.get(i).getDataType();
        // Comparing the printed array checks length and order in one assertion; indexes 0, 7 and 8
        // are the rows read below.
        assertEquals("[4, 4, 4, 4, 5, 0, 0, 1, 3]", java.util.Arrays.toString(types));
        assertEquals("USER COUNTRY POLICY", ((HeadingModel) rows.get(0).getObject()).getHeading());
        assertEquals("10.0.0.2", ((ActivatedDevice) rows.get(7).getObject()).getIp());
        assertEquals("accept", ((DevicesDecision) rows.get(8).getObject()).getDecision());
    }
}
