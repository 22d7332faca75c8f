/*
 * Callback fired with a chosen product and a flag naming the skills-valuation case.
 */
package solderel.topya.listeners;

import solderel.topya.Model.ProductsAvailableModelClass;

public interface ProductBuyClickListener {
    void setProduct(ProductsAvailableModelClass product,boolean isSkillsValutacion);
}
