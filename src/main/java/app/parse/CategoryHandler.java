/*
 * Builds a three-level tree from nested CATEGORY elements read through SAX. The outermost element
 * becomes a Category, the second level becomes a ListEntry added to that category's sets, and the
 * third becomes a CardItem added to the entry's cards. Three flags record which levels are open:
 * startElement sets them outermost first, and endElement clears them innermost first. Each
 * finished top-level category is appended to categories and to the main activity's list through
 * the listener.
 */
package app.parse;

import com.quarolor.cedarc.activities.CategoryListenerAdapter;

import model.CardItem;
import model.Category;
import model.ListEntry;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryHandler extends DefaultHandler {
    /**
     * Finished top-level categories in document order, each added only once its whole subtree has
     * been read.
     */
    public ArrayList<Category> categories = new ArrayList<>();
    /**
     * This must be a CategoryListenerAdapter at run time, because endElement casts it to reach
     * owner.mainActivity.
     */
    public CategoryListener listener;
    /**
     * The newest object at each level; children created later attach to these.
     */
    public Category category;
    public ListEntry subCategory;
    public CardItem subSubCategory;
    // Nesting depth of CATEGORY elements: category > list entry > card item
    public boolean inCategory, inSubCategory, inSubSubCategory;

    @Override
    public void endElement(String uri, String localName, String qName) {
        // All levels use the same element name, so the flags decide which level is closing,
        // checking the innermost first.
        if (localName.equalsIgnoreCase("CATEGORY")) {
            if (inSubSubCategory) {
                inSubSubCategory = false;
            } else if (inSubCategory) {
                inSubCategory = false;
            } else {
                // This branch runs only when the outermost level closes, so the category is
                // published with its entries and cards already attached.
                categories.add(category);
                inCategory = false;
                ((CategoryListenerAdapter) listener).owner.mainActivity.categories.add(category);
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equalsIgnoreCase("CATEGORY")) {
            // The new element becomes the first level not yet open: a third nested CATEGORY finds
            // inCategory and inSubCategory true and becomes a CardItem.
            if (!inCategory) {
                category = new Category();
                // parseInt throws NumberFormatException on a missing or non-numeric attribute, and
                // nothing here catches it, so the parse stops.
                category.id = Integer.parseInt(attributes.getValue("ID"));
                category.pid = Integer.parseInt(attributes.getValue("PID"));
                category.name = attributes.getValue("Name");
                category.code = attributes.getValue("Code");
                category.order = Integer.parseInt(attributes.getValue("Order"));
                inCategory = true;
            } else if (!inSubCategory) {
                subCategory = new ListEntry();
                subCategory.id = Integer.parseInt(attributes.getValue("ID"));
                subCategory.pid = Integer.parseInt(attributes.getValue("PID"));
                subCategory.name = attributes.getValue("Name");
                subCategory.code = attributes.getValue("Code");
                subCategory.order = Integer.parseInt(attributes.getValue("Order"));
                category.sets.add(subCategory);
                inSubCategory = true;
            } else {
                subSubCategory = new CardItem();
                subSubCategory.id = Integer.parseInt(attributes.getValue("ID"));
                subSubCategory.pid = Integer.parseInt(attributes.getValue("PID"));
                subSubCategory.name = attributes.getValue("Name");
                subSubCategory.code = attributes.getValue("Code");
                subSubCategory.order = Integer.parseInt(attributes.getValue("Order"));
                subCategory.cards.add(subSubCategory);
                inSubSubCategory = true;
            }
        }
    }

    /**
     * This interface has no methods and is used only as the declared type of listener.
     */
    public interface CategoryListener {
    }

    @Override
    public void characters(char[] chars, int i, int i1) {

    }
}
