package com.velritix.family.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCheckUtilTest {

    @Test
    public void validNumbersPass() {
        assertTrue(IdCheckUtil.IDCardValidate("11010519491231002X"));
        assertTrue(IdCheckUtil.IDCardValidate("110101198001010010"));
        assertTrue(IdCheckUtil.IDCardValidate("310115199003071239"));
    }

    @Test
    public void wrongCheckDigitOrFormFails() {
        assertFalse(IdCheckUtil.IDCardValidate("110105194912310021"));
        assertFalse(IdCheckUtil.IDCardValidate("310115199003071238"));
        // the screen upper-cases the number first, so a lower-case x is never valid here
        assertFalse(IdCheckUtil.IDCardValidate("11010519491231002x"));
        assertFalse(IdCheckUtil.IDCardValidate("11010519491231002"));
        assertFalse(IdCheckUtil.IDCardValidate("1101051949123100200"));
        assertFalse(IdCheckUtil.IDCardValidate("11010519491231002A"));
        assertFalse(IdCheckUtil.IDCardValidate(null));
    }

    @Test
    public void provinceAndBirthDateMustExist() {
        // check digits are right in each, the other parts are not
        assertFalse(IdCheckUtil.IDCardValidate("000105194912310024"));
        assertFalse(IdCheckUtil.IDCardValidate("110105194902300020"));
        assertFalse(IdCheckUtil.IDCardValidate("110105189912310023"));
        assertFalse(IdCheckUtil.IDCardValidate("110105299912310020"));
    }
}
