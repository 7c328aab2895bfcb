/*
 * Builds and validates four-letter codes made of a region letter, two letters encoding a company
 * number in base 26 with A as zero, and a check letter. The first three letters are read together
 * as one base-26 number, and the check letter is that number modulo 23; generate and both check
 * overloads use this same arithmetic. One check overload takes a Region directly, and the other
 * first maps a region code prefix to a Region. main prints the result for every code generate
 * yields for each region, then for each command-line argument.
 */
package jp.co.velralio.isdk.appsite.fragment;

public class CodeGenerator {
    interface CheckCharCalculator {
        public int calculate(int companyNum);
    }

    public enum Region {
        J, E, A, P, C, K;
    }
    
    /**
     * The company part has 26^2 = 676 possible values. With the region letter in front it forms a
     * three-letter prefix, and the check part is one letter, for four letters in all.
     */
    public static final int COMPANY_PART_LENGTH = 2;

    /**
     * Reads letters as base-26 digits, with A as 0 and Z as 25, most significant first; "BA" gives
     * 1 * 26 + 0 = 26. The characters are not validated here, so callers must pass only A to Z.
     */
    private static int code2num(String code) {
        int num = 0;
        int len = code.length();
        for (int i = 0; i < len; i++) {
            num = num * 26 + (code.charAt(i) - 'A');
        }
        return num;
    }
    
    /**
     * Writes num in base 26 with A as zero, then pads on the left with A up to len. A num of 0
     * produces no digits in the loop and becomes all A's, so the result is never shorter than len.
     */
    private static String num2code(int num, int len) {
        String code = "";
        while( (num > 0) ) {
            code = (char)('A' + (num % 26)) + code;
            num /= 26;
        }
        
        while( code.length() < len ){
            code = 'A' + code;
        }
        
        return code;
    }
    
    public static String generate(Region region, CheckCharCalculator calc){
        // Picks a company number uniformly in 0 to 675.
        int companyNum = (int)(Math.random() * Math.pow(26, COMPANY_PART_LENGTH));
        return generate(region, companyNum, calc);        
    }
    
    /**
     * Example for region J with companyIndex 0: regionNo = 9, num = 9 * 676 + 0 = 6084, which
     * gives the prefix "JAA". Then 6084 % 23 = 12 gives the check letter "M", so the code is
     * "JAAM". companyIndex must stay below 676, or the carry changes the first letter away from
     * the region letter.
     */
    public static String generate(Region region, int companyIndex, CheckCharCalculator calc){
        int regionNo = region.toString().charAt(0)-'A';
        int num =  regionNo * (int)Math.pow(26, COMPANY_PART_LENGTH) + companyIndex;
        StringBuffer modelCode = new StringBuffer(num2code(num, COMPANY_PART_LENGTH+1));
        // check character: company number modulo 23
        modelCode.append(num2code(num % 23, COMPANY_PART_LENGTH-1));
        return modelCode.toString();
    }

    /**
     * Input is upper-cased first, so lowercase codes are accepted. The code is valid only if it
     * has exactly 4 letters from A to Z, starts with the region letter, and its last letter equals
     * the first three read in base 26, modulo 23. Because a remainder is at most 22, a last letter
     * of X, Y or Z is never valid.
     */
    public static boolean check(String modelCode, Region region, CheckCharCalculator calc) {
        boolean ret = false;
        modelCode = modelCode.toUpperCase();
        if (modelCode.length() == 4) {
            for (int i=0; i<modelCode.length(); i++) {
                char ch = modelCode.charAt(i);
                if ((ch < 'A') || (ch > 'Z')) {
                   return false;
                }
            }

            if (modelCode.charAt(0) == region.toString().charAt(0)) {
                int num = code2num(modelCode.substring(0,3));
                int check = code2num(modelCode.substring(3,4));
                if (check == num % 23) {
                    ret = true;
                }
            }
        }
        return ret;
    }
    
    /**
     * Null or empty arguments return false before any parsing.
     */
    public static boolean check(String modelCode, String regionCode){
        boolean ret = false;
        
        if( (modelCode == null)|| (regionCode == null) ){
            return false;
        }
        if("".equals(modelCode)){
            return false;
        }
        
        Region region = null;
        // Prefixes are tried in this order: J, E, NA, AP, C, K. "NA" maps to region A and "AP" to
        // region P. A code starting with some other letter, such as a plain "A", matches none of
        // them and returns false.
        if(regionCode.startsWith("J")){
            region = Region.J;
        }
        else if(regionCode.startsWith("E")){
            region = Region.E;
        }        
        else if(regionCode.startsWith("NA")){
            region = Region.A;
        }
        else if(regionCode.startsWith("AP")){
            region = Region.P;
        }
        else if(regionCode.startsWith("C")){
            region = Region.C;
        }
        else if(regionCode.startsWith("K")){
            region = Region.K;
        }else{
            return false;
        }
        
        // From here the checks are the same as in the Region overload above.
        modelCode = modelCode.toUpperCase();
        if (modelCode.length() == 4) {
            for (int i=0; i<modelCode.length(); i++) {
                char ch = modelCode.charAt(i);
                if ((ch < 'A') || (ch > 'Z')) {
                   return false;
                }
            }

            if (modelCode.charAt(0) == region.toString().charAt(0)) {
                int num = code2num(modelCode.substring(0,3));
                int check = code2num(modelCode.substring(3,4));
                if (check == num % 23) {
                    ret = true;
                }
            }
        }
        return ret;
    }
    
    public static void main(String[] args) {
        CheckCharCalculator calc = null;

        Region[] regions = {Region.J, Region.E, Region.A, Region.P, Region.C, Region.K};
        for (Region region : regions) {
            // Loops over all 676 company numbers, so every code generate can produce for this
            // region gets printed with its check result.
            for (int i=0; i<Math.pow(26, COMPANY_PART_LENGTH); i++) {
                String modelCode = generate(region, i, calc);
                if (modelCode.startsWith("J")) {
                    if (check(modelCode, Region.J, calc)) {
                        System.out.println(modelCode + " => valid");
                    }
                    else {
                        System.out.println(modelCode + " => invalid");
                    }
                }
                else if (modelCode.startsWith("E")) {
                    if (check(modelCode, Region.E, calc)) {
                        System.out.println(modelCode + " => valid");
                    }
                    else {
                        System.out.println(modelCode + " => invalid");
                    }
                }
                else if (modelCode.startsWith("A")) {
                    if (check(modelCode, Region.A, calc)) {
                        System.out.println(modelCode + " => valid");
                    }
                    else {
                        System.out.println(modelCode + " => invalid");
                    }
                }
                else if (modelCode.startsWith("P")) {    
                    if (check(modelCode, Region.P, calc)) {
                        System.out.println(modelCode + " => valid");
                    }
                    else {
                        System.out.println(modelCode + " => invalid");
                    }
                }
                else if (modelCode.startsWith("C")) {
                    if (check(modelCode, Region.C, calc)) {
                        System.out.println(modelCode + " => valid");
                    }
                    else {
                        System.out.println(modelCode + " => invalid");
                    }
                }
                else if (modelCode.startsWith("K")) {
                    if (check(modelCode, Region.K, calc)) {
                        System.out.println(modelCode + " => valid");
                    }
                    else {
                        System.out.println(modelCode + " => invalid");
                    }
                }
            }
            System.out.println();
        }
        
        // Each argument is routed by its first letter before being upper-cased. An argument that
        // starts with a lowercase letter or any letter other than the six region letters prints
        // nothing.
        for (String modelCode : args) {
            if (modelCode.startsWith("J")) {
                if (check(modelCode, Region.J, calc)) {
                    System.out.println(modelCode + " => valid");
                }
                else {
                    System.out.println(modelCode + " => invalid");
                }
            }
            else if (modelCode.startsWith("E")) {
                if (check(modelCode, Region.E, calc)) {
                    System.out.println(modelCode + " => valid");
                }
                else {
                    System.out.println(modelCode + " => invalid");
                }
            }
            else if (modelCode.startsWith("A")) {
                if (check(modelCode, Region.A, calc)) {
                    System.out.println(modelCode + " => valid");
                }
                else {
                    System.out.println(modelCode + " => invalid");
                }
            }
            else if (modelCode.startsWith("P")) {    
                if (check(modelCode, Region.P, calc)) {
                    System.out.println(modelCode + " => valid");
                }
                else {
                    System.out.println(modelCode + " => invalid");
                }
            }
            else if (modelCode.startsWith("C")) {
                if (check(modelCode, Region.C, calc)) {
                    System.out.println(modelCode + " => valid");
                }
                else {
                    System.out.println(modelCode + " => invalid");
                }
            }
            else if (modelCode.startsWith("K")) {
                if (check(modelCode, Region.K, calc)) {
                    System.out.println(modelCode + " => valid");
                }
                else {
                    System.out.println(modelCode + " => invalid");
                }
            }
        }
    }
}
