/*
 * Holds the receipt text as seven heading rows and three groups of five footer lines each. The
 * texts are final once built, while the id can be set later. The boolean helpers let callers check
 * whether a group has any content before printing it.
 */
package it.obvedor.wycash.models.cf;

import org.apache.commons.lang3.StringUtils;

public class Intestazione {

    private int id;
    /**
     * Heading lines; together with the footer groups below they are final, so changing any text
     * means building a new instance.
     */
    private final String row1, row2, row3, row4, row5, row6, row7;
    private final String pie1, pie2, pie3, pie4, pie5;
    private final String pienf1, pienf2, pienf3, pienf4, pienf5;
    private final String piepr1, piepr2, piepr3, piepr4, piepr5;

    public Intestazione(int id, String row1, String row2, String row3, String row4, String row5, String row6, String row7, String pie1, String pie2, String pie3, String pie4, String pie5, String pienf1, String pienf2, String pienf3, String pienf4, String pienf5, String piepr1, String piepr2, String piepr3, String piepr4, String piepr5) {
        this.id = id;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
        this.row6 = row6;
        this.row7 = row7;
        this.pie1 = pie1;
        this.pie2 = pie2;
        this.pie3 = pie3;
        this.pie4 = pie4;
        this.pie5 = pie5;
        this.pienf1 = pienf1;
        this.pienf2 = pienf2;
        this.pienf3 = pienf3;
        this.pienf4 = pienf4;
        this.pienf5 = pienf5;
        this.piepr1 = piepr1;
        this.piepr2 = piepr2;
        this.piepr3 = piepr3;
        this.piepr4 = piepr4;
        this.piepr5 = piepr5;
    }

    /**
     * Builds an instance with id 0, which setId can replace later.
     */
    public Intestazione(String row1, String row2, String row3, String row4, String row5, String row6, String row7, String pie1, String pie2, String pie3, String pie4, String pie5,String pienf1, String pienf2, String pienf3, String pienf4, String pienf5,String piepr1, String piepr2, String piepr3, String piepr4, String piepr5) {
        this(0,row1, row2, row3, row4, row5, row6, row7, pie1, pie2, pie3, pie4, pie5,pienf1, pienf2, pienf3, pienf4, pienf5, piepr1, piepr2, piepr3, piepr4, piepr5);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRow1() {
        return row1;
    }

    public String getRow2() {
        return row2;
    }

    public String getRow3() {
        return row3;
    }

    public String getRow4() {
        return row4;
    }

    public String getRow5() {
        return row5;
    }

    public String getRow6() {
        return row6;
    }

    public String getRow7() {
        return row7;
    }

    public String getPie1() {
        return pie1;
    }

    public String getPie2() {
        return pie2;
    }

    public String getPie3() {
        return pie3;
    }

    public String getPie4() {
        return pie4;
    }

    public String getPie5() {
        return pie5;
    }

    public String getPienf1() {
        return pienf1;
    }

    public String getPienf2() {
        return pienf2;
    }

    public String getPienf3() {
        return pienf3;
    }

    public String getPienf4() {
        return pienf4;
    }

    public String getPienf5() {
        return pienf5;
    }

    public String getPiepr1() {
        return piepr1;
    }

    public String getPiepr2() {
        return piepr2;
    }

    public String getPiepr3() {
        return piepr3;
    }

    public String getPiepr4() {
        return piepr4;
    }

    public String getPiepr5() {
        return piepr5;
    }

    /**
     * StringUtils.isEmpty treats only null and "" as empty, so a line holding just spaces counts
     * as filled. For example, pie1 = null, pie2 = " " returns true. The || stops at the first
     * non-empty line.
     */
    public boolean onePieIsFill(){
        if (
                !StringUtils.isEmpty(getPie1()) ||
                        !StringUtils.isEmpty(getPie2())||
                        !StringUtils.isEmpty(getPie3())||
                        !StringUtils.isEmpty(getPie4())||
                        !StringUtils.isEmpty(getPie5())
        ){
            return true;
        }
        return false;
    }

    /**
     * Same test as onePieIsFill, applied to the pienf lines; a group made only of null and ""
     * values returns false.
     */
    public boolean onePieNFIssIsFill(){
        if (
                !StringUtils.isEmpty(getPienf1()) ||
                        !StringUtils.isEmpty(getPienf2())||
                        !StringUtils.isEmpty(getPienf3())||
                        !StringUtils.isEmpty(getPienf4())||
                        !StringUtils.isEmpty(getPienf5())
        ){
            return true;
        }
        return false;
    }

    /**
     * Checks all seven heading rows with the same null-or-empty rule, and returns false only when
     * every row is null or "".
     */
    public boolean oneRowIsFill(){
        if (
                !StringUtils.isEmpty(getRow1()) ||
                        !StringUtils.isEmpty(getRow2()) ||
                        !StringUtils.isEmpty(getRow3()) ||
                        !StringUtils.isEmpty(getRow4()) ||
                        !StringUtils.isEmpty(getRow5()) ||
                        !StringUtils.isEmpty(getRow6()) ||
                        !StringUtils.isEmpty(getRow7())
        ){
            return true;
        }
        return false;
    }

}
