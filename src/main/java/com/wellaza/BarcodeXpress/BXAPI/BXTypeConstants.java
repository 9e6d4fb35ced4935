/*
 * Defines barcode symbologies as single-bit long flags, so a set of types can travel as one
 * bitmask, and builds named groups by OR-ing those flags. Each base type uses its own bit, from
 * 0x1 up to 0x40000000, so any combination fits in the low 31 bits and can be tested with a
 * bitwise AND. toString maps a value back to a label, but it matches only exact values: a single
 * flag or one of the named groups.
 */
package com.wellaza.BarcodeXpress.BXAPI;

public class BXTypeConstants {
	 
	 /**
	  * Zero sets no bit, so OR-ing it into a mask changes nothing; toString still gives it its own
	  * label.
	  */
	 public static final long UnknownBarcodeType					= 0x00000000;
	 public final static long Industry2of5BarcodeType				= 0x00000001;
	 public final static long Interleaved2of5BarcodeType			= 0x00000002;
	 public final static long IATA2of5BarcodeType					= 0x00000004;
	 public final static long DataLogic2of5BarcodeType				= 0x00000008;
	 public final static long Inverted2of5BarcodeType				= 0x00000010;
	 public final static long BCDMatrixBarcodeType					= 0x00000020;
	 public final static long Matrix2of5BarcodeType					= 0x00000040;
	 public final static long Code32BarcodeType						= 0x00000080;
	 public final static long Code39BarcodeType						= 0x00000100;
	 public final static long CodabarBarcodeType					= 0x00000200;
	 public final static long Code93BarcodeType						= 0x00000400;
	 public final static long Code128BarcodeType					= 0x00000800;
	 public final static long EAN13BarcodeType						= 0x00001000;
	 public final static long EAN8BarcodeType						= 0x00002000;
	 public final static long UPCABarcodeType						= 0x00004000;
	 public final static long UPCEBarcodeType						= 0x00008000;
	 public final static long Add5BarcodeType						= 0x00010000;
	 public final static long Add2BarcodeType						= 0x00020000;
	 public final static long EAN128BarcodeType					= 0x00040000;
	 public final static long PatchCodeBarcodeType					= 0x00080000;
	 public final static long PostNetBarcodeType					= 0x00100000;
	 public final static long PDF417BarcodeType						= 0x00200000;
	 public final static long DataMatrixBarcodeType					= 0x00400000;
	 public final static long Code39ExtendedBarcodeType				= 0x00800000;
	 /**
	  * The QR flag is one bit above the Code 93 extended flag on the next line; declaration order
	  * does not affect the bit layout.
	  */
	 public final static long QRCodeBarcodeType						= 0x02000000;
	 public final static long Code93ExtendedBarcodeType				= 0x01000000;
	 public final static long IntelligentMailBarcodeType			= 0x04000000;
	 public final static long RoyalPost4StateBarcodeType			= 0x08000000;
	 public final static long AustralianPost4StateBarcodeType		= 0x10000000;
	 public final static long AztecBarcodeType						= 0x20000000;
	 /**
	  * Bit 30 is the highest flag used and bit 31 stays clear, so every constant stays a positive
	  * int after the cast in toString.
	  */
	 public final static long GS1DataBarType						= 0x40000000;
	 
	 // Macro/Composite Barcode Types
	 public final static long Common1DMobileBarcodeTypes			= (EAN8BarcodeType | UPCABarcodeType | EAN13BarcodeType | Code128BarcodeType |
			 															Code39BarcodeType| UPCEBarcodeType | Code39ExtendedBarcodeType );
	 /**
	  * Adds QR and GS1 DataBar to the 1D mobile set; those bits are not in the 1D set, so the two
	  * groups differ and remain separate switch cases.
	  */
	 public final static long CommonMobileBarcodeTypes				= (Common1DMobileBarcodeTypes | QRCodeBarcodeType | GS1DataBarType);
	 /**
	  * Code 39 and its extended form appear both here and in the mobile groups, so the groups
	  * overlap rather than split the flags between them.
	  */
	 public final static long TwoWidthBarcodeType					= (Industry2of5BarcodeType | Interleaved2of5BarcodeType | IATA2of5BarcodeType | DataLogic2of5BarcodeType |
			 														Inverted2of5BarcodeType | BCDMatrixBarcodeType | Matrix2of5BarcodeType | Code32BarcodeType | Code39BarcodeType |
			 														CodabarBarcodeType | Code39ExtendedBarcodeType);
	 public final static long FourWidthBarcodeType					= (Code93BarcodeType | Code128BarcodeType | EAN13BarcodeType | EAN8BarcodeType | UPCABarcodeType |
			 														UPCEBarcodeType | Add5BarcodeType | Add2BarcodeType | EAN128BarcodeType | Code93ExtendedBarcodeType);
	 /**
	  * Sets bits 0 through 30, which equals the OR of every base flag, including types in neither
	  * width group.
	  */
	 public final static long AllBarcodeTypes						= 0x7FFFFFFF;
	 
	 /**
	  * PatchCode, PostNet, PDF417, DataMatrix, QR, the three postal types, Aztec and GS1 DataBar
	  * are outside both width groups, so this union is smaller than AllBarcodeTypes.
	  */
	 public final static long All1DBarcodesType						= (TwoWidthBarcodeType | FourWidthBarcodeType);

	 
	 /**
	  * A mask with several flags that is not a named group falls to the default label; for
	  * example, Code39 | QR = 0x02000100 returns "Unknown Barcode Type".
	  */
	 public static String toString(long barcodeType) {
		 String type;
		 
		 // Switch cases must be int constants, so the long is narrowed and only its low 32 bits
		 // are compared; every constant here is below 0x80000000.
		 switch ((int)barcodeType) {
		 
		 
		 	// The common mobile types get short upper-case labels such as EAN_13 instead of their
		 	// constant names, so callers comparing labels meet both styles.
		 	case (int)Add5BarcodeType: 	type = "Add5BarcodeType"; 				break;
		 	case (int)Add2BarcodeType: 	type = "Add2BarcodeType"; 				break;
		 	case (int)Code39BarcodeType: 	type = "CODE_39"; 				break;
		 	case (int)Code128BarcodeType: 	type = "CODE_128"; 				break;
		 	case (int)QRCodeBarcodeType: 	type = "QR_CODE"; 				break;
		 	case (int)EAN13BarcodeType: 	type = "EAN_13"; 				break;
		 	case (int)EAN8BarcodeType: 		type = "EAN_8"; 				break;
		 	case (int)UPCABarcodeType: 		type = "UPC_A"; 				break;
		 	case (int)UPCEBarcodeType: 		type = "UPC_E"; 				break;
		 	case (int)DataMatrixBarcodeType: 		type = "DataMatrixBarcodeType"; 				break;
		 	case (int)PDF417BarcodeType: 		type = "PDF417BarcodeType"; 				break;
		 	
		 	
		 
		 
			case (int)UnknownBarcodeType: 					type = "UnknownBarcodeType"; 					break;
			case (int)Industry2of5BarcodeType: 				type = "Industry2of5BarcodeType"; 				break;
			case (int)Interleaved2of5BarcodeType: 			type = "Interleaved2of5BarcodeType"; 			break;
			case (int)IATA2of5BarcodeType: 					type = "IATA2of5BarcodeType"; 					break;
			case (int)DataLogic2of5BarcodeType: 			type = "DataLogic2of5BarcodeType"; 				break;
			case (int)Inverted2of5BarcodeType: 				type = "Inverted2of5BarcodeType"; 				break;
			case (int)BCDMatrixBarcodeType: 				type = "BCDMatrixBarcodeType"; 					break;
			case (int)Matrix2of5BarcodeType: 				type = "Matrix2of5BarcodeType"; 				break;
			case (int)Code32BarcodeType: 					type = "Code32BarcodeType"; 					break;
			case (int)CodabarBarcodeType: 					type = "CodabarBarcodeType"; 					break;
			case (int)Code93BarcodeType: 					type = "Code93BarcodeType"; 					break;
			case (int)EAN128BarcodeType: 					type = "EAN128BarcodeType"; 					break;
			case (int)PatchCodeBarcodeType: 				type = "PatchCodeBarcodeType"; 					break;
			case (int)PostNetBarcodeType: 					type = "PostNetBarcodeType"; 					break;
			
			// Extended Code 39 shares the CODE_39 label with plain Code 39, so the returned string
			// cannot tell them apart.
			case (int)Code39ExtendedBarcodeType: 			type = "CODE_39"; break;
			case (int)Code93ExtendedBarcodeType: 			type = "Code93ExtendedBarcodeType"; 			break;
			
			case (int)IntelligentMailBarcodeType: 			type = "IntelligentMailBarcodeType"; 			break;
			case (int)RoyalPost4StateBarcodeType: 			type = "RoyalPost4StateBarcodeType"; 			break;
			case (int)AustralianPost4StateBarcodeType: 		type = "AustralianPost4StateBarcodeType"; 		break;
			case (int)AztecBarcodeType: 					type = "AztecBarcodeType"; 						break;
			// GS1 DataBar is the only base type whose label is spaced words rather than its
			// constant name.
			case (int)GS1DataBarType: 					    type = "GS1 Data Bar"; 		                    break;
			
			// Composite or Macro Barcode Types
			case (int)Common1DMobileBarcodeTypes: 			type = "Common1DMobileBarcodeTypes"; 			break;
			case (int)CommonMobileBarcodeTypes: 			type = "CommonMobileBarcodeTypes"; 				break;
			case (int)TwoWidthBarcodeType: 					type = "TwoWidthBarcodeType"; 					break;
			case (int)FourWidthBarcodeType: 				type = "FourWidthBarcodeType"; 					break;
			case (int)AllBarcodeTypes: 						type = "AllBarcodeTypes"; 						break;
			case (int)All1DBarcodesType: 					type = "All1DBarcodesType"; 					break;
			default: 										type = "Unknown Barcode Type"; 					break;				
		}
		return type;
	}
}
