package modelobjects.framework;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class PercentageToBigDecimalConverterTest {

    private final PercentageToBigDecimalConverter conv =
        new PercentageToBigDecimalConverter(new BigDecimalToStringConverter(), 4);

    @Test
    public void percentTextBecomesAFractionRoundedToTheScale() throws Exception {
        assertEquals(new BigDecimal("0.1235"), conv.viewValueToModel("12.345"));
        assertNull(conv.viewValueToModel(""));
        assertEquals("12.3450", conv.modelValueToView(new BigDecimal("0.12345")));
    }

    @Test(expected = ViewValueConversionException.class)
    public void aModelValueThatIsNoBigDecimalIsRejected() throws Exception {
        conv.modelValueToView(Double.valueOf(0.5));
    }
}
