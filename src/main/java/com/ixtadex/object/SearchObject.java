/*
 * A plain value holder: the constructor copies five of its nine arguments into fields, and the
 * getters return them unchanged. There are no setters, so a hit never changes after it is built.
 */
package com.ixtadex.object;

/**
 * One search hit: a word with its Chinese scripts, Thai text and romanizations. Where rows were
 * merged, each field holds the rows' values joined with ",,,".
 */
public class SearchObject {

    /** The chinese simplifieds. */
    private String chinese_simplifieds;

    /** The chinese traditionals. */
    private String chinese_traditionals;

    /** The thais. */
    private String thais;

    /** The pin yin. */
    private String pinYin;

    /** The jyutping. */
    private String jyutping;

    /**
     * The id and the last three values are taken as DictionnaryDB passes them; nothing reads them.
     */
    public SearchObject(String id, String chinese_simplifieds,
            String chinese_traditionals, String thais, String pinYin,
            String jyutping, String extra1, String extra2, String extra3) {
        // Values are stored as given, with no splitting or null checks. For เรียน with two rows,
        // DictionnaryDBTest expects chinese_simplifieds "学习,,,读书" and pinYin "xué xí,,,dú shū", so
        // the n-th part of each field belongs to the same row.
        this.chinese_simplifieds = chinese_simplifieds;
        this.chinese_traditionals = chinese_traditionals;
        this.thais = thais;
        this.pinYin = pinYin;
        this.jyutping = jyutping;
    }

    public String getChinese_simplifieds() {
        return chinese_simplifieds;
    }

    public String getChinese_traditionals() {
        return chinese_traditionals;
    }

    public String getThais() {
        return thais;
    }

    public String getPinYin() {
        return pinYin;
    }

    public String getJyutping() {
        return jyutping;
    }
}
