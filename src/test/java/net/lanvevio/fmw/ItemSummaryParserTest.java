/*
 * Checks that ItemSummaryParser keeps defaults for absent optional fields and returns null when a
 * required field is missing or a field has the wrong type. Comparing toString checks every field
 * at once.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;
import net.lanvevio.fmw.service.ItemSummaryParser;

import org.json.JSONObject;
import org.junit.Test;

public class ItemSummaryParserTest extends AppTest {
    static OfficialSearchResultItemDto parse(String json) throws Exception {
        return ItemSummaryParser.parseItemSummary(new JSONObject(json));
    }

    @Test
    public void missingOptionalFieldsKeepDefaultsAndAMissingOrWrongFieldGivesNoItem() throws Exception {
        OfficialSearchResultItemDto item = parse("{iid:'m1', itemid:'m1', sv:'mercari', title:'bag', price:500}");
        assertEquals("OfficialSearchResultItemDto{iid=m1, itemid=m1, sv=mercari, title=bag, price=500, soldout=null, freeShipping=false,"
                + " imgUrl=null, likeCount=null, itemUrl=null}", item.toString());
        // price is required. likeCount 'many' is not a number, and that also rejects the whole
        // item instead of leaving likeCount null.
        assertNull(parse("{iid:'m1', itemid:'m1', sv:'mercari', title:'bag'}"));
        assertNull(parse("{iid:'m1', itemid:'m1', sv:'mercari', title:'bag', price:500, likeCount:'many'}"));
    }
}
