/*
 * Writes a font project to a binary file with a DataOutputStream and supplies the text helpers
 * used while doing so. exportProject runs the same pass twice. The first pass records the stream
 * size after the shared data and after each included language. The second pass reopens the file
 * and writes a header from those sizes, then the same content again. The content is each
 * alphabet's images, widths, masked characters and special signs, followed by texts. Each text is
 * stored as masked strings, as wrapped system-font lines, or as lines of alphabet indices built by
 * convertText, wrapText and textToOffsets.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * All members are static and keep no state between calls, so each export builds everything again
 * from the Swing components in the given Tabbed.
 */
public final class FontWriter {

	/**
	 * Reads every setting from the tabs and stops at the first bad value, either by showing a
	 * dialog and returning or by throwing to the handlers at the end; the stream is closed in
	 * every case by the finally block.
	 */
	public static void exportProject (Tabbed tabbed, File outputFile) {
	
		DataOutputStream buff = null;
		int [] langSize = null;
		int partSize = 0;
		
		boolean scanned = false;
		
		try {
		//		**************************	Scaning project for buffer size	********************************
			for (int sc=0; sc<2; sc++) {
				
				// the first pass's stream is closed before the second pass opens the file again
				if (buff != null)
					buff.close();
				// Opening a FileOutputStream truncates the file, so the second pass rewrites the
				// whole file from the start rather than appending to the first pass's output.
				buff = new DataOutputStream ( new FileOutputStream (outputFile));
				
				AlphabetTab alphabetTab = tabbed.getAlphabetTab();
				int alphabetCount = alphabetTab.getAlphabetCount();
				// These per-alphabet tables are filled while the alphabets are written and are
				// read later by the default text cases, which pick alphabet number options-2.
				int [][] offsets = new int [alphabetCount][];
				char [][] alphabets = new char [alphabetCount][];
				char [][] specials = new char [alphabetCount][];
				int [][] baseOffS = new int [alphabetCount][];
				int [][] baseOffE = new int [alphabetCount][];
				
				// The header exists only in the second pass. Its values are the sizes measured in
				// the first pass, whose stream had no header in front of the content.
				if (scanned) {
					buff.writeInt (langSize.length);
					buff.writeInt (partSize);
					
					for (int l=0; l < langSize.length; l++)
						buff.writeInt (langSize[l]);
				}
				
				///// write alphabet images and specials images
				buff.writeInt (alphabetCount);
				for (int i=0; i < alphabetCount; i++) {
				
					Alphabet alphabet = alphabetTab.getAlphabetAt(i);
					
					// Each image is written as a length prefix followed by the raw bytes.
					buff.writeInt (alphabet.imageFile.length);
					buff.write (alphabet.imageFile);
					
					// A missing specials image is written as length 0 with no bytes after it.
					if (alphabet.specialsImageFile == null)
						buff.writeInt(0);
					else {
						buff.writeInt(alphabet.specialsImageFile.length);
						buff.write (alphabet.specialsImageFile);
					}
				}
				
				for (int i=0; i < alphabetCount; i++) {				
					
					// A non-numeric height makes parseInt throw NumberFormatException, which is an
					// IllegalArgumentException and so ends in the first handler below.
					buff.writeInt(Integer.parseInt(tabbed.getAlphabetTab().getAlphabetAt(i).fontHeight.getText()));
				
					//////// Writing offsets
					String [] strOffsets = tabbed.getAlphabetTab().getAlphabetAt(i).offsets.getText().split(" ");
					// The offsets field is split on single spaces, so two spaces in a row give an
					// empty entry and parseInt fails on it.
					offsets[i] = new int [strOffsets.length];
					buff.writeInt (offsets[i].length);
					
					for (int s=0; s<offsets[i].length; s++) {
						offsets[i][s] = Integer.parseInt (strOffsets[s]);
						buff.writeInt (offsets[i][s]);
					}
					
					/////////////	Writing alphabet
					String strAlphabet = convertText(tabbed.getAlphabetTab().getAlphabetAt(i).signs.getText());
					alphabets[i] = new char[strAlphabet.length()];
					buff.writeInt (strAlphabet.length());
					
					for (int s=0; s<strAlphabet.length(); s++) {
						alphabets[i][s] = strAlphabet.charAt(s);
						// Each character is XOR-ed with its position, the same masking maskText
						// applies. For example, 'B' at position 1 is written as 'C'.
						char tmp = (char) (s ^ alphabets[i][s]);
						buff.writeChar (tmp);
					}
					
					// Letter k spans offsets[k] to offsets[k+1], so n letters need n+1 offsets;
					// three letters need for example "0 5 9 14". On a mismatch the method returns,
					// and the file keeps whatever was already written.
					if (offsets[i].length != alphabets[i].length + 1) {
						JOptionPane.showOptionDialog(BPFontCreator.frame,"Liczba offsetów w alfabecie "+(i+1)+"", "Błędny format offsetów",
		        					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
		                      		null, JFactory.CLOSE, JFactory.CLOSE[0]);
		                return;          	    
					}
					
					////// writing special signs2
					int sizeOfSigns = tabbed.getAlphabetTab().getAlphabetAt(i).specialsPanel.getComponentCount();
					
					// Every component of the specials panel is cast to SpecialSign, so the panel
					// may hold nothing else.
					specials[i] = new char [sizeOfSigns];
					baseOffS[i] = new int [sizeOfSigns];
					baseOffE[i] = new int [sizeOfSigns];					
					
					buff.writeInt(sizeOfSigns);
					
					for (int sp=0; sp < sizeOfSigns; sp++) {
						SpecialSign specialSign =(SpecialSign) tabbed.getAlphabetTab().getAlphabetAt(i).specialsPanel.getComponent(sp);
						String converted = convertText(specialSign.getName());
						// Only the first character of the converted name is used. An empty name
						// throws StringIndexOutOfBoundsException, which is caught by the general
						// handler.
						specials[i][sp] = converted.charAt(0);
						
						baseOffS[i][sp] = specialSign.baseOffsetStart;
						baseOffE[i][sp] = specialSign.baseOffsetEnd;
						
						char tmp = (char) (sp ^ converted.charAt(0));
											
						// Each special sign record is its masked character followed by six ints:
						// base start and end, special start and end, then x and y.
						buff.writeChar (tmp);
						buff.writeInt (specialSign.baseOffsetStart);
						buff.writeInt (specialSign.baseOffsetEnd);
						buff.writeInt (specialSign.specOffsetStart);
						buff.writeInt (specialSign.specOffsetEnd);
						buff.writeInt (specialSign.x);
						buff.writeInt (specialSign.y);
						
					}
							
				}
			
		//*********************	WRIGING TEXTS ****************************
				
				LangsTab langsTab = (LangsTab) tabbed.getComponent(Tabbed.KPermanentTabs - 1);
				
				// Language tabs follow the permanent tabs, and their settings are at the same
				// position in the LangsTab list.
				int allLang = tabbed.getTabCount()-Tabbed.KPermanentTabs;
 				int includeLang = 0;
 				// The included languages are counted first because their count is written before
 				// their records.
 				for (int i=0; i<allLang; i++) {
 					Langs lang = langsTab.getLangsAt (i);
 					if (lang.includeLang())
 						includeLang++;
 				}
 				
 				buff.writeInt (includeLang);
		
				for (int ind=0; ind<allLang; ind++) {
				
					Langs langs = langsTab.getLangsAt (ind);
						
					if ( !langs.includeLang() )	
						continue;
			
					buff.writeUTF (langs.idJezyka);
										
					String words = convertText(langs.text.getText());
					String [] wrappedWords = null;
					
					// The combo index is shifted by one. Index 0 gives 1, the system-font case,
					// and index k≥1 gives alphabet k-1 through options-2. With no selection the
					// index is -1, which gives case 0.
					int options = langs.options.getSelectedIndex() +1;
					buff.writeInt (options);
// !!data type => 0 - normal text as String, 1 - text SysFont as String, other - text as alphabet as bytes
													
					switch (options) {
						case 0:
							// split("") turns the text into one-character strings. Each has length
							// 1, so maskText XORs it with position 0 and writes it unchanged.
							wrappedWords = words.split("");
							buff.writeInt (wrappedWords.length);
							for (int d=0; d<wrappedWords.length; d++)
								buff.writeUTF ( maskText(wrappedWords[d]) );
							break;
		
						case 1:
							int systemTextWidth = Integer.parseInt(langs.systemTextWidth.getText());
							// The system-font width is used as a fixed per-letter width, so
							// wrapping here counts characters instead of measuring glyphs.
							wrappedWords = wrapText (words, systemTextWidth, Integer.parseInt(langs.letterSpacing.getText()) , Integer.parseInt(langs.wrapText.getText()));
							buff.writeInt (wrappedWords.length);
							for (int d=0; d<wrappedWords.length; d++) {
								buff.writeUTF ( maskText(wrappedWords[d]) );
							}
							break;
		
						default:
							int letterSpacing = Integer.parseInt(langs.letterSpacing.getText());
							buff.writeInt (letterSpacing);
							// The record is the letter spacing, the line count, and then, per
							// line, its byte count followed by its index bytes.
							byte [][] langsInOffsets = wrapText(words, alphabets[options-2], specials[options-2], offsets[options-2], letterSpacing, baseOffS[options-2], baseOffE[options-2], Integer.parseInt(langs.wrapText.getText()));
							buff.writeInt (langsInOffsets.length);
													
							for (int ty=0; ty<langsInOffsets.length; ty++) {
								buff.writeInt (langsInOffsets[ty].length);
								for (int tx=0; tx<langsInOffsets[ty].length; tx++) {
									buff.writeByte (langsInOffsets[ty][tx]);
								}
							}
							break;
					}
							
				}	//// end of langsTabs writting		
									
				// partSize is the stream size once the alphabets and the LangsTab texts are
				// written, measured before any per-language block.
				partSize = buff.size();
				langSize = new int[includeLang];
				
				int included = 0;
				// Tab i pairs with LangsTab entry i-KPermanentTabs, and the same includeLang
				// filter as above keeps the two lists aligned.
				for (int i=Tabbed.KPermanentTabs; i<allLang+Tabbed.KPermanentTabs; i++) {
				
					Lang lang = (Lang) tabbed.getComponent (i);
					Langs langs = langsTab.getLangsAt (i-Tabbed.KPermanentTabs);
						
					if ( !langs.includeLang() )	
						continue;		
						
					buff.writeUTF (tabbed.getTitleAt(i));
					int textCount = lang.getTextCount();
					buff.writeInt (textCount);
						
					for (int t=0; t<textCount; t++) {
						Text text = lang.getTextAt (t);
						String words = convertText(text.text.getText());
						String [] wrappedWords = null;
						
						int options = text.options.getSelectedIndex() +1;
						
						if (lang.allAsString.isSelected()) {
							// With allAsString set, the type is written negated, followed by the
							// letter spacing. The text is then forced through case 0, so a reader
							// sees a negative type followed by plain strings.
							buff.writeInt (-options);
							int letterSpacing = Integer.parseInt(text.letterSpacing.getText());
							buff.writeInt (letterSpacing);
							options = 0;
						}
						else {
							buff.writeInt (options);
						}
// !! data type => 0 - normal text as String, 1 - text SysFont as String, other - text as alphabet as bytes											
						switch (options) {
							case 0:
								wrappedWords = words.split("");
								buff.writeInt (wrappedWords.length);
								for (int d=0; d<wrappedWords.length; d++)
									buff.writeUTF (maskText(wrappedWords[d]) );
								break;
								
							case 1:
								int systemTextWidth = Integer.parseInt(text.systemTextWidth.getText());
								wrappedWords = wrapText (words, systemTextWidth, Integer.parseInt(text.letterSpacing.getText()) , Integer.parseInt(text.wrapText.getText()));
								buff.writeInt (wrappedWords.length);
								for (int d=0; d<wrappedWords.length; d++) {
									buff.writeUTF (maskText(wrappedWords[d]) );
								}
								break;
								
							default:
								int letterSpacing = Integer.parseInt(text.letterSpacing.getText());
								buff.writeInt (letterSpacing);
								
								
								byte [][] textInOffsets = wrapText(words, alphabets[options-2], specials[options-2], offsets[options-2], letterSpacing, baseOffS[options-2], baseOffE[options-2], Integer.parseInt(text.wrapText.getText()));
								buff.writeInt (textInOffsets.length);
							
								for (int ty=0; ty<textInOffsets.length; ty++) {
									buff.writeInt (textInOffsets[ty].length);
									for (int tx=0; tx<textInOffsets[ty].length; tx++) {
										buff.writeByte (textInOffsets[ty][tx]);
									}
								}
								break;
						}	// !!switch
								
					} 	// end for to writting texts in Langx
				
					// Each entry is the cumulative stream size after that language's block, not
					// the block's own length.
					langSize[included++] = buff.size();
					
				}	/// end of translating langs
				
				scanned = true;
		
				
			}	//// scaning

		}
		
		catch (IllegalArgumentException e) {
			// This handler catches the missing-letter error from getTextWidth and also any
			// NumberFormatException from the parseInt calls on the text fields.
			JOptionPane.showOptionDialog(BPFontCreator.frame,e.toString(), "Błąd offsetu",
		        			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
		                    null, JFactory.CLOSE, JFactory.CLOSE[0]);        	    
			
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showOptionDialog(BPFontCreator.frame,e.toString(), "Błąd eksportu",
		        			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
		                    null, JFactory.CLOSE, JFactory.CLOSE[0]);
		}
		finally {
			// Closing here also covers the early return after an offset-count mismatch.
			try {
			if (buff != null)
				buff.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	} // end of export
	
/*** Masks text by XOR-ing every character with its position ***/
	public static String maskText (String text) {
		char [] decode = new char [text.length()];
		// Position f starts at 0, so the first character is never changed and only later ones are
		// XOR-ed with their index.
		for (char f=0; f<text.length(); f++)
			decode[f] = (char) (f ^ text.charAt(f));
				
		return new String (decode);
	}
	
/*** Translating backslash-n into newLine, backslash-u followed by four hex digits into UTF character e.g. backslash-u00e9 is 'é' ***/
	public static String convertText(String text) {
		String out = "";

		for (int i=0;i<text.length();i++) {
			char c=text.charAt(i);
			
			// a backslash that ends the text is kept as it is
			if (c!='\\' || i+1 == text.length())
				out+=text.substring(i,i+1);
			else {
				char next=text.charAt(i+1);

				if (next=='n') {
					out+="\n";
					i++;
				}
				else if (next=='u') {
					char nl=0;
					for (int u=0;u<4;u++) {
						int nexti=text.charAt(i+2+u);
						
						if (nexti>='a') nexti=nexti-'a'+'0'+10;
						else if (nexti>='A') nexti=nexti-'A'+'0'+10;

						nexti-='0';
						nl=(char)((nl<<4)+nexti);
					}
					out+=nl;
					// Together with the loop's own i++, this skips the backslash, the u and the
					// four hex digits. Fewer than four digits make charAt throw
					// StringIndexOutOfBoundsException.
					i+=0+1+4;
				}
			}
		}
		return out;
	}
	

/*** calculated text length in pixels for given special and normal alphabet ***/	
	public static int getTextWidth (String text, char [] alphabet, char [] specials, int [] offsets, int letterSpacing, int [] baseOffS, int [] baseOffE) {

		// Each letter adds its width plus letterSpacing, including the last one. With offsets
		// {0,5,9} for 'a','b' and spacing 1, "ab" is 5+1+4+1 = 11.
		int length = 0;
		for (int i=0; i<text.length(); i++) {
			int index=0;
			char c = text.charAt(i);
			boolean special = true;
			int letterWidth=0;
			
			for (; index < alphabet.length; index++) {
				if (alphabet[index]==c) {
					letterWidth = offsets[index+1] - offsets[index];
					special = false;
					break;	// jest w alfabecie
				}
			}
			
			if (special) {
				
				for (index = 0; index<specials.length; index++) {
					if (specials[index] == c) {
						// A special sign's width is the distance between its base start and end
						// offsets.
						letterWidth = baseOffE[index] - baseOffS[index];
						break;
					}
				}
			}
		
			// index reaches specials.length only when no special matched, so an unknown letter
			// throws. Spaces count as letters here, so they must also be in the alphabet or the
			// specials.
			if (special && index == specials.length) {
				throw new IllegalArgumentException ("nie znaleziono w alfabecie litery "+c+""+i);
			}
			
			length += letterWidth + letterSpacing;
		}
	
		return length;
	}
	
	/**
	 * Maps each character to one byte: an alphabet letter stores its position, and a special
	 * stores -(position+1). For example, special 0 is stored as -1. The cast keeps only the low 8
	 * bits of the index.
	 */
	public static byte [] textToOffsets (String text, char [] alphabet, char [] specialsCharacters, int [] offsets) {
	
		int textLength = text.length();
		
		byte [] textInOffsets = new byte[textLength];
		boolean znalazl = false;
		
		for (int i=0;i<text.length();i++) {
			int index=0;
			char c=text.charAt (i);
			znalazl = false;
			
			for (index=0; index<alphabet.length; index++) {
				if (alphabet[index]==c) {
					znalazl = true;
					break;	// jest w alfabecie
				}
			}
			if (!znalazl) {
				for (index=0; index<specialsCharacters.length; index++) {
					if (specialsCharacters[index]==c) {
						znalazl = true;
						index= - (index + 1);	//indeksy specjalow sa ujemne
						break;
					}
				}
			}
			
			// After the dialog, the unmatched index, equal to the number of specials, is still
			// stored. In wrapText every line is measured by getTextWidth first, so a missing
			// letter throws there before this point.
			if (!znalazl) {
				JOptionPane.showOptionDialog(BPFontCreator.frame,"W tekscie: "+text+"\nNie ma okreslonej litery: "+String.valueOf (c), "Brak litery w alfabecie",
		        					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
           	           				null, JFactory.CLOSE, JFactory.CLOSE[0]);
			}
			textInOffsets[i] = (byte) index;

		}
		return textInOffsets;
	}
		
	
//************************************************************
	public static byte [][] wrapText (String textToWrap, char []alphabet, char [] specialsCharacters, int [] offsets, int letterSpacing, int [] offsetStart, int [] offsetEnd, int maxLineWidth) {
	
		Vector allWords = new Vector();
	
		String [] words = textToWrap.split	("\n");
		
		for (int i=0; i<words.length; i++) {
			// The width is computed for every line before maxLineWidth is checked, and a width of
			// 0 or less turns wrapping off.
			if (getTextWidth(words[i], alphabet, specialsCharacters, offsets, letterSpacing, offsetStart, offsetEnd) > maxLineWidth && maxLineWidth > 0) {

				String [] wordsOfLine = words[i].split (" ");
				// A single word wider than the limit is kept whole on its own line.
				if (wordsOfLine.length==1) allWords.add(words[i]);
				else {
					String newWord = wordsOfLine[0];
					for (int w=1; w<wordsOfLine.length;w++) {
						// The gap between words is counted as 1 pixel rather than the width of a
						// space, while the already joined newWord is measured with its real
						// spaces.
						if (getTextWidth(newWord, alphabet, specialsCharacters, offsets, letterSpacing, offsetStart, offsetEnd) + 1 + getTextWidth(wordsOfLine[w], alphabet, specialsCharacters, offsets, letterSpacing, offsetStart, offsetEnd) <= maxLineWidth)
							newWord = newWord+" "+wordsOfLine[w];
						else {
							allWords.add (newWord);
							newWord = wordsOfLine[w];
						}
					}
					if (newWord != null)
						allWords.add(newWord);
				}
			}
			else
				allWords.add(words[i]);
		}
		
		
		// parsowanie napisow na byte[]		
		byte [][] textInOffsets = new byte [allWords.size()][];
						
		for (int i=0; i<allWords.size(); i++) {
			textInOffsets[i] = textToOffsets((String) allWords.get (i), alphabet, specialsCharacters, offsets);
		}	
		
		return textInOffsets;
	
	}
	
	/**
	 * Wraps on a fixed width per character. With letterWidth 5, spacing 1 and maxWidth 30, "ab cd
	 * ef" becomes "ab cd" and "ef", because (2+2+1)*6 = 30 fits but (5+2+1)*6 = 48 does not.
	 */
	public static String [] wrapText (String textToWrap, int letterWidth, int letterSpacing, int maxWidth) {
		Vector allWords = new Vector();
		String [] words = textToWrap.split ("\n");
		for (int i=0; i<words.length; i++) {
			if (words[i].length()*(letterSpacing+letterWidth) > maxWidth && maxWidth > 0) {

				String [] wordsOfLine =  splitWord(words[i]);
				if (wordsOfLine.length==1) {
					allWords.add(words[i]);
				}
				else {
					String newWord = wordsOfLine[0];
					for (int w=1; w<wordsOfLine.length;w++) {
						if ((newWord.length() + wordsOfLine[w].length() + 1)*(letterWidth + letterSpacing) <=maxWidth)
							newWord = newWord + " " + wordsOfLine[w];
						else {
							allWords.add (newWord);
							newWord = wordsOfLine[w];
						}
					}
					if (newWord != null) 
						allWords.add(newWord);
				}
			}
			else {
				allWords.add(words[i]);
			}
		}
		words = new String [allWords.size()];
		for (int i=0; i<words.length; i++) {
			words[i] = (String)allWords.get(i);
		}
		return words;
	}
	
	/**
	 * Splits only at a space that follows a non-space. Any further spaces stay at the front of the
	 * next word, so "a  b" gives "a" and " b", and joining them again with one space restores "a
	 * b". A trailing single space is dropped.
	 */
	private static String [] splitWord(String text) {
		Vector vector = new Vector();
		boolean splitWhenSpace = false;
		String word = "";
		for (int i=0; i<text.length(); i++) {
			char c=text.charAt(i);
			if (c!=' ') {
				word = word+c;
				splitWhenSpace = true;
			}
			else {
				if (splitWhenSpace && c==' ') {
					vector.add(word);
					splitWhenSpace = false;
					word = "";
				}
				else {
					word = word +c;
					splitWhenSpace = false;
				}
			}
		}
		if (word.length()!=0) vector.add(word);
	
		String [] result = new String[vector.size()];
		for (int i=0; i<vector.size(); i++)
			result[i]=(String)vector.get(i);
		return result;
	}
	
/*** Calculating font hight - return 3elements array, position 0 is protruding up till normal line,
 	 position 1 is maxFontHeight (normal char + protruding up + down,
 	 position 2 is protruding down till normal line
*/
 	private static int [] calculateFontHeight(int alphabetId, Tabbed tabbed) {
 	
 		int specialsCount = tabbed.getAlphabetTab().getAlphabetAt(alphabetId).specialsPanel.getComponentCount();
 		// Heights come from decoding the stored image bytes with ImageIcon.
 		int alphabetHeight = (new ImageIcon(tabbed.getAlphabetTab().getAlphabetAt(alphabetId).imageFile)).getIconHeight();
 		int specialsHeight = 0;
 		        
         if (tabbed.getAlphabetTab().getAlphabetAt(alphabetId).specialsImageFile != null) {
 			specialsHeight = (new ImageIcon(tabbed.getAlphabetTab().getAlphabetAt(alphabetId).specialsImageFile).getIconHeight());
 		}
 		
 	    int maxUp = 0;
 	    int maxDown = 0;
 	    for (int i=0;i<specialsCount; i++) {
 	    	SpecialSign specialSign = (SpecialSign) tabbed.getAlphabetTab().getAlphabetAt(alphabetId).specialsPanel.getComponent (i);
 	        
 	        if (specialSign.y<0) {
 	        	maxUp = Math.max(maxUp,-specialSign.y);
 	        }
 	        else if (specialSign.y+specialsHeight>alphabetHeight) {
 	        	maxDown = Math.max(maxDown, specialSign.y+specialsHeight-alphabetHeight);
 	        }
 	        else maxDown = Math.max(maxDown, alphabetHeight);
 	   }
 	   
 	   int [] retVal = new int [3];
 	   
 	   retVal [0] = maxUp;
 	   retVal [1] = maxUp+alphabetHeight+maxDown;
 	   retVal [2] = maxDown;
 	   return retVal;
 	}
}
