/*
 * Keeps the current product string in a lazily created singleton and checks raw advertisement
 * bytes against a product code. isValidAdvertisement is static and takes the product as an
 * argument, so it never reads the stored product field.
 */
package unnamed;

import android.util.Log;

public class ProductInfo {
    private final static String tag = ProductInfo.class.getCanonicalName();
    private static ProductInfo instance = null;
    private String product = null;
	private ProductInfo() {
	}
	public static ProductInfo getInstance(){
		if(instance == null){
			synchronized(ProductInfo.class) {
				if(instance == null){
					instance = new ProductInfo();
				}
			}
		}
		return instance;
	}
	public void setProduct(String product)
	{
       Log.e(tag, "***mProduct***"+product);
	   this.product = product;
	}

    /**
     * 在广播数据中查找 0xFF 标记后与产品类型匹配的字节
     */
    public static boolean isValidAdvertisement(byte[] adv, String product) {
        // For each 0xFF byte, product "C3" needs 0x19 at offsets 7 and 8 after it. Any other
        // product needs 0xC0 at offset 1 and a type byte at offset 2, which is 1 for "C1" and 0
        // otherwise. The scan stops at the first match, and null or empty input returns false. For
        // example, product "C1" with {0x02,0xFF,0xC0,0x01} matches at index 1. A null product
        // throws once a 0xFF byte is found.
        boolean result = false;
        if (adv != null && adv.length > 0) {
            int productType = 0;
            for (int i = 0; i < adv.length; i++) {
                if (adv[i] == (byte) 0xFF) {
                    if (product.equals("C3")) {
                        // The bounds check keeps adv[i + 8] in range; a marker too close to the
                        // end is skipped, and the scan moves on.
                        if ((i + 8) <= (adv.length - 1)) {
                            if ((adv[i + 7] == (byte) 0x19) && (adv[i + 8] == (byte) 0x19)) {
                                result = true;
                                Log.e("MacADDRESS", "******" + "55555555555555");
                                break;
                            }
                        }
                    } else {
                        if ((product.equals("C0")) || (product.equals("C1"))) {
                            if (product.equals("C1")) {
                                productType = 1;
                            } else {
                                productType = 0;
                            }
                        } else {
                            productType = 0;
                        }
                        if ((i + 2) <= (adv.length - 1)
                                && (adv[i + 1] == (byte) 0xC0) && (adv[i + 2] == productType))
                        {
                            result = true;
                            Log.e("MacADDRESS", "******" + "55555555555555");
                            break;
                        }
                    }
                }
            }
        }
         return result;

    }
}
