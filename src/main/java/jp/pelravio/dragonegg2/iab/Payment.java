/*
 * Holds purchase types; SKU keeps a product id with its yen price, and toString returns the bare
 * id, so an SKU can be printed or concatenated where the id is wanted.
 */
package jp.pelravio.dragonegg2.iab;

/**
 * 課金
 */
public class Payment {
    /**
     * A product: its id is its string form, its price is in yen.
     */
    public static class SKU {
        private final String productId;
        private final int price;

        public SKU(String productId, int price) {
            this.productId = productId;
            this.price = price;
        }

        public int getPrice() {
            return price;
        }

        @Override
        public String toString() {
            return productId;
        }
    }
}
