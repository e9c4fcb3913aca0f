/*
 * Feeds each bean's fromJSONData JSON with missing, null or wrongly typed parts. It pins what a
 * parse keeps: top-level numbers and strings survive, while a list stops at its first entry of the
 * wrong type. A missing list leaves its field null, and a missing earlier part can leave later
 * parts null too.
 */
package com.alrira.niangao.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class BeanParsingTest {

    @Test
    public void itemListKeepsTotalsAndStopsAtABrokenEntry() {
        // Without data the totals are still read, while the day list stays null.
        ItemListBean noData = ItemListBean.fromJSONData("{\"code\":1,\"monthPlan\":500,\"monthExpend\":20.5}");
        assertEquals(1, noData.code);
        assertEquals(20.5, noData.monthExpend, 0);
        assertNull(noData.itemBeanList);

        // The non-object 1 ends the first day's mxList after one entry, and "x" ends the day list
        // after two. The 2024-03-31 entry is never reached.
        ItemListBean broken = ItemListBean.fromJSONData("{\"code\":1,\"data\":[{\"date\":\"2024-04-02\","
                + "\"mxList\":[{\"id\":\"7\"},1]},{\"date\":\"2024-04-01\"},\"x\",{\"date\":\"2024-03-31\"}]}");
        assertEquals(2, broken.itemBeanList.size());
        assertEquals(1, broken.itemBeanList.get(0).mxList.size());
        assertEquals("2024-04-01", broken.itemBeanList.get(1).date);
        assertNull(broken.itemBeanList.get(1).mxList);
    }

    @Test
    public void chartReadsRanksBeforeDays() {
        // With no billMxList the day list is not read either, even though it is present.
        ChartBean noRanks = ChartBean.fromJSONData("{\"code\":1,\"fuPan\":\"ok\",\"dayMoneyList\":[{\"money\":1}]}");
        assertEquals("ok", noRanks.fuPan);
        assertNull(noRanks.billMxList);
        assertNull(noRanks.dayMoneyBeanList);

        // The 2 cuts the ranks to one entry, and the days after it are still left null.
        ChartBean brokenRanks = ChartBean.fromJSONData("{\"billMxList\":[{\"type\":\"交通\"},2],"
                + "\"dayMoneyList\":[{\"money\":1}]}");
        assertEquals(1, brokenRanks.billMxList.size());
        assertNull(brokenRanks.dayMoneyBeanList);

        ChartBean noDays = ChartBean.fromJSONData("{\"billMxList\":[{\"type\":\"交通\",\"percent\":75.5}]}");
        assertEquals(75.5, noDays.billMxList.get(0).percent, 0);
        assertNull(noDays.dayMoneyBeanList);
    }

    @Test
    public void billListKeepsMonthTotalsWithoutCategories() {
        // The null cuts the second month's categories to one entry, and the trailing [] ends the
        // month list at two. The first month, with no billMxList, gets a null mxList.
        BillListBean bills = BillListBean.fromJSONData("{\"code\":1,\"data\":[{\"formatMonth\":\"2024-04\","
                + "\"monthExpend\":70},{\"billMxList\":[{\"type\":\"交通\"},null,{\"type\":\"工资\"}]},[]]}");
        assertEquals(2, bills.billBeanList.size());
        assertEquals(70, bills.billBeanList.get(0).monthExpend, 0);
        assertNull(bills.billBeanList.get(0).mxList);
        assertEquals(1, bills.billBeanList.get(1).mxList.size());
        // A not-logged-in reply carries no data, so the list is null.
        assertNull(BillListBean.fromJSONData("{\"code\":1000,\"msg\":\"请先登录\"}").billBeanList);
    }

    @Test
    public void signListsNullFromMissingScores() {
        // Numeric scores come back as strings.
        SignBean sign = SignBean.fromJSONData("{\"code\":1,\"score\":10,\"isAddRecord\":true,"
                + "\"scoreList\":[5,0],\"dayList\":[\"04-01\",\"04-02\"]}");
        assertEquals(Arrays.asList("5", "0"), sign.scoreList);
        assertEquals(Arrays.asList("04-01", "04-02"), sign.dayList);

        // A missing scoreList leaves dayList null too, although days are given.
        SignBean noScores = SignBean.fromJSONData("{\"score\":10,\"isInvite\":true,\"dayList\":[\"04-01\"]}");
        assertEquals(10, noScores.score);
        assertTrue(noScores.isInvite);
        assertNull(noScores.scoreList);
        assertNull(noScores.dayList);
    }

    @Test
    public void startNestedBeansNullFromTheFirstMissing() {
        // A missing updateData leaves the ad and share beans null even when their objects are
        // present.
        StartBean noUpdate = StartBean.fromJSONData("{\"serTime\":42,\"adData\":{},\"shareData\":{}}");
        assertEquals(42, noUpdate.serTime);
        assertNull(noUpdate.updateBean);
        assertNull(noUpdate.adBean);
        assertNull(noUpdate.shareData);

        StartBean noAd = StartBean.fromJSONData("{\"updateData\":{\"apkVersion\":3},\"shareData\":{}}");
        assertNotNull(noAd.updateBean);
        assertNull(noAd.adBean);
        assertNull(noAd.shareData);
        // An empty string gives an empty bean rather than an exception.
        assertNull(StartBean.fromJSONData("").updateBean);
    }
}
