/*
 * Builds Vertical object graphs from the XML files under a "verticals" folder. loadVerticals
 * chooses which files to read based on the issue's version and passes each one to
 * parseVerticalFile. parseVerticalFile reads the root attributes, then calls parseTower and
 * parseDeck, and both of those hand every "block" element to the static parseBlock. Sizes are
 * multiplied by a static scale set from the issue in the constructor, so the most recently
 * constructed parser decides the factor for every instance. parseBlock also keeps static
 * image-pairing state between calls, which ties parsing to one tower or deck at a time.
 */
package com.ixvelia.alvavex.download;

import android.util.Log;

import com.ixvelia.alvavex.model.Block;
import com.ixvelia.alvavex.model.BlockStyle;
import com.ixvelia.alvavex.model.ClickableArea;
import com.ixvelia.alvavex.model.Deck;
import com.ixvelia.alvavex.model.HtmlSlide;
import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.model.MediaBlock;
import com.ixvelia.alvavex.model.PageImage;
import com.ixvelia.alvavex.model.Slide;
import com.ixvelia.alvavex.model.Tower;
import com.ixvelia.alvavex.model.Transition;
import com.ixvelia.alvavex.model.Vertical;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * This is the XML Parser for the verticals. The vertical's xml files is parsed into a Vertical object graph. 
 * If no deck is found in the vertical xml file, one is auto generated. Note that verticals of V2 and later
 * are handled a little differently. Theres no longer one single .xml file for each vertical, but instead a
 * directory for each vertical. Consequently, loadVerticals needs to know which version the model it is handling.
 *
 */
public final class VerticalXmlParser {

    /**
     * The vertical being built by parseVerticalFile. parseTower and parseDeck pass it to the Tower
     * and Deck constructors, so it has to be set before either of them runs.
     */
    private Vertical currentVertical = null;

    /**
     * Fixed in the constructor as the base directory's absolute path followed by a "verticals"
     * subfolder.
     */
    private File verticalsDir;
    private IssueModel issue = null;
    
    /**
     * Static, so every instance and the static parseBlock share it. With a factor of 1.5, a block
     * height of "200" is stored as 300.
     */
    private static double scale = 1.0; // default value for 100%
    
    /**
     * The issue must not be null, because its scale factor is read here and its version is
     * consulted later by loadVerticals.
     */
    public VerticalXmlParser(File baseDirectory, IssueModel issue) {
        this.verticalsDir = new File(baseDirectory.getAbsolutePath() + File.separator + "verticals");
        this.issue        = issue;
        scale = issue.getScaleFactor();
    }

    /**
     * This method scans the verticals directory for vertical xml files and loads verticals
     * from these files. This method needs to know if the model inspected is V1 or
     * V2 and later. 
     * @return vector of verticals.
     */
    public final Vector loadVerticals( ) {
    	// Stays empty when the verticals directory is missing or is not a directory.
    	Vector verticals = new Vector();
    	
    	if (this.verticalsDir.exists() && this.verticalsDir.isDirectory()){
    		// File.listFiles makes no promise about order, so the verticals come back in whatever
    		// order the file system lists them.
    		File[] files = this.verticalsDir.listFiles();
    		for (int j = 0; j < files.length; j++){
    			File file = files[j];
    			// Version 1 layout: each vertical is a plain .xml file directly inside the
    			// verticals directory, and subdirectories are skipped.
    			if (!this.issue.isVersionTwoOrLater()){
    				if (file.isDirectory()){
    	    			continue;
    	    		}
    				String verticalName = file.getName();
    				// endsWith is case-sensitive, so a file named with an upper-case ".XML"
    				// extension is not loaded.
    				if (verticalName.endsWith(".xml")){
    		    		Vertical vertical = this.parseVerticalFile(file);
    		    		// parseVerticalFile returns null when the root element is not "vertical"
    		    		// or when reading or parsing fails, and such files are left out.
    		    		if (vertical != null){
    		    			verticals.add(vertical);
    		    		}
    		    	}
    			}else{
    				// Version 2 layout: each vertical is a subdirectory holding a file named
    				// vertical.xml. Plain files, and subdirectories without that file, are
    				// skipped.
    				if (file.isDirectory()){
    					File verticalFile = new File(file + File.separator + "vertical.xml");
    					if (verticalFile.exists()){
    						Vertical vertical = this.parseVerticalFile(verticalFile);
    		    			if (vertical != null){
    		    				verticals.add(vertical);
    		    			}
    					}
    				}
    					
    			}
    				
    		}
    	}
    	return verticals;
    }
    
    /**
     * A document builder that loads no external entities or document types; the issue's XML is
     * read with it too.
     */
    static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		// A fresh factory is created on every call, so the feature settings below apply only to
		// this builder.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off loading of external entities and document types. A parser that lacks
			// these features throws, and parsing goes on with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Each setFeature call sits in the same try block, so if an earlier one throws, the
			// later ones are not attempted.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ignored) {
			// The parser does not support these features.
		}
		return factory.newDocumentBuilder();
    }

    /**
     * Returns the vertical built from the file, or null when the document has no root element
     * named "vertical" or when a SAX, IO or configuration error is caught. A non-numeric
     * "tower-and-deck" or "knockback-alpha" value raises NumberFormatException, which is not among
     * the caught types and so leaves this method.
     */
    private Vertical parseVerticalFile(File file) {
    	
    	// Cleared first so that a file which fails to parse returns null rather than the vertical
    	// from the previous file.
    	currentVertical = null;
    	
    	try {
			DocumentBuilder builder = newDocumentBuilder();
			Document doc = builder.parse(file);
			// The document's direct children are the root element plus any top-level comments or
			// processing instructions. Only a node named "vertical", matched without regard to
			// case, is handled.
			NodeList children = doc.getChildNodes();
			int numChildren = children.getLength();
			for(int i=0; i<numChildren; i++) {
				Node node = children.item(i);
				String nodeName = node.getNodeName();
				if (nodeName.equalsIgnoreCase("vertical")) {
					if(currentVertical == null) {
						currentVertical = new Vertical(issue);
					}
					  
					if (node.hasAttributes()){
						NamedNodeMap attributes = node.getAttributes();
						
						Node mibVersion = attributes.getNamedItem("mib-version");
						if (mibVersion != null){
						    currentVertical.setMibVersion(mibVersion.getNodeValue().trim());
						}
						
						Node verticalId = attributes.getNamedItem("vertical-id");
						if (verticalId != null){
						    currentVertical.setVerticalId(verticalId.getNodeValue().trim());
						}
						
						Node towerFollowsDeck = attributes.getNamedItem("tower-follows-deck");
						if (towerFollowsDeck != null){
							String stringValue = towerFollowsDeck.getNodeValue().trim();
						    // Only the text "1" gives true, so "true" here gives false. The "toc"
						    // attribute below works the other way round and needs "true".
						    boolean boolValue = stringValue.equalsIgnoreCase("1");
							currentVertical.setTowerFollowsDeck(boolValue);
						}
						
						Node towerAndDeck = attributes.getNamedItem("tower-and-deck");
						if (towerAndDeck != null){
							String stringValue = towerAndDeck.getNodeValue().trim();
						    // Integer.valueOf throws NumberFormatException for a value such as
						    // "2.0" or "", and this method does not catch it.
						    int intValue = Integer.valueOf(stringValue).intValue();
							currentVertical.setTowerAndDeck(intValue);
						}
						
						Node backgroundColor = attributes.getNamedItem("background-color-rgb");
						if (backgroundColor != null){
							String bgColor = backgroundColor.getNodeValue().trim();
							currentVertical.setBackgroundColor(bgColor);
						
						}
						
						Node knockbackColor = attributes.getNamedItem("knockback-color-rgb");
						if (knockbackColor != null){
							String knockColor = knockbackColor.getNodeValue().trim();
							currentVertical.setKnockbackColor(knockColor);
						}
						Node knockbackAlpha = attributes.getNamedItem("knockback-alpha");
						if (knockbackAlpha != null){
							String alphaStr = knockbackAlpha.getNodeValue().trim();
							double knockAlpha = Double.parseDouble(alphaStr);
							// The 0–1 alpha is mapped to 0–255 by truncation. For example, 0.5
							// becomes 127 because 127.5 is cut down, and 1.0 becomes 255.
							currentVertical.setKnockbackAlpha((int)(knockAlpha * 255));
						}
						
						Node artId = attributes.getNamedItem("article-id");
						if (artId != null){
							String articleId = artId.getNodeValue().trim();
							currentVertical.setArticleId(articleId);
						}
						
						Node artPartId = attributes.getNamedItem("article-part");
						if (artPartId != null){
							String articlePartId = artPartId.getNodeValue().trim();
							currentVertical.setArticlePartId(articlePartId);
						}
						
						Node toc = attributes.getNamedItem("toc");
						if (toc != null){
							String tocFlag = toc.getNodeValue().trim();
						    boolean boolValue = tocFlag.equalsIgnoreCase("true");
							currentVertical.setVerticalToc(boolValue);
						}
						
						// Orientation: 0 = auto, 1 = landscape, 2 = portrait
						Node orientation = attributes.getNamedItem("orientation");
						// A value other than the three listed words leaves the orientation unset.
						// A missing attribute sets 0. If the element has no attributes at all,
						// this whole block is skipped and setOrientation is not called.
						if (orientation != null){
							String orient = orientation.getNodeValue().trim();
							if(orient.equalsIgnoreCase("auto")) {
								currentVertical.setOrientation(0);
							}else if (orient.equalsIgnoreCase("landscape")){
								currentVertical.setOrientation(1);
							}else if (orient.equalsIgnoreCase("portrait")){
								currentVertical.setOrientation(2);
							}
						}else{
							currentVertical.setOrientation(0);
						}
						
					}
					// Direct children named tower or deck are parsed here. If several appear,
					// either directly or inside vertical_v, the last one of each kind replaces the
					// earlier ones.
					NodeList models = node.getChildNodes();
					for (int k = 0; k < models.getLength();k++){
						Node model = models.item(k);
						String modelName = model.getNodeName();
						if (modelName.equalsIgnoreCase("tower")){
							currentVertical.setTower(parseTower(model));
						}else if (modelName.equalsIgnoreCase("deck")){
							currentVertical.setDeck(parseDeck(model));
						}else if (modelName.equalsIgnoreCase("vertical_v")){
							NodeList vParts = model.getChildNodes();
							for (int s = 0; s < vParts.getLength(); s++){
								Node vPart      = vParts.item(s);
								String vPartName = vPart.getNodeName();
								if (vPartName.equalsIgnoreCase("tower")){
									currentVertical.setTower(parseTower(vPart));
								}else if (vPartName.equalsIgnoreCase("deck")){
									currentVertical.setDeck(parseDeck(vPart));
								}
							}
							
						}
					}
					// When no deck was found, a deck with a single empty slide is made, using the
					// vertical's background color. Double-tap is then turned off on the tower if
					// there is one.
					if(currentVertical != null && currentVertical.getDeck() == null) {
						  Vertical v = currentVertical;
                          Slide slide = new Slide();
                          slide.setBackgroundColor(v.getBackgroundColor());
                          Deck d = new Deck(v);
                          d.addSlide(slide);
                          Tower tw = currentVertical.getTower();
                          if(tw != null) {
                        	  tw.disableDoubleTap();
                          }
                          v.setDeck(d);
                      }
				}
			}
			
			if (currentVertical != null){
				// In the version 2 layout this name is always vertical.xml, because loadVerticals
				// passes each directory's vertical.xml file.
				currentVertical.setFileName(file.getName());
			}
		} catch (SAXException e) {
			// Errors are only printed. Since builder.parse throws before currentVertical is
			// created, the method then returns null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return currentVertical;
	}
    
    /**
     * Adds blocks in document order. Each transition is attached to the block most recently added
     * before it, and layout runs once all children are read.
     */
    private Tower parseTower(Node towerNode){
    	Tower tower = new Tower(currentVertical);
    	
    	Transition transition = null;
    	NodeList towerParts = towerNode.getChildNodes();
    	
    	Block towerBlock = null;
    	// Reset image pairing as a new Tower is being parsed.
    	pairingActive = false;
    	for (int i = 0; i < towerParts.getLength(); i++){
    		Node towerPart = towerParts.item(i);
    	
    		if (towerPart.getNodeName().equals("block")){
    			// towerBlock always holds the latest block, which is what any following transition
    			// binds to.
    			towerBlock = parseBlock(towerPart);
    			tower.addBlock(towerBlock);
    		} else if (towerPart.getNodeName().equals("transition")){
    			// A transition needs a preceding block.
    			if (towerBlock == null){
    				// A transition that appears before any block is dropped.
    				continue;
    			}
    			transition = new Transition(tower);
    			if (towerPart.hasAttributes()){
    				NamedNodeMap attributes = towerPart.getAttributes();
    				// Attribute names other than effect, easing and to-slide are ignored.
    				for (int s = 0; s < attributes.getLength(); s++) {
    					Node attribute = attributes.item(s);
    					String attName = attribute.getNodeName();
    					if (attName.equalsIgnoreCase("effect")){
    						transition.setEffect(attribute.getNodeValue().trim());
    					}else if (attName.equalsIgnoreCase("easing")){
    						transition.setEasing(attribute.getNodeValue().trim());
    					}else if (attName.equalsIgnoreCase("to-slide")){
    						transition.setToSlide(attribute.getNodeValue().trim());
    					}
    				}
    			}
    			// For the sequence block A, transition, block B, transition, the first transition
    			// is bound to A and the second to B.
    			transition.setBlock(towerBlock);
    			tower.addTransition(transition);
    		}
    	}
    	// Called after all blocks and transitions have been added, so layout sees the complete
    	// tower.
    	tower.layoutBlocks();
    	return tower;
    }
    
    /**
     * Creates one Slide for each "slide" child. Each slide is filled from its attributes and its
     * "block" children, and the slides are laid out once all have been added.
     */
    private Deck parseDeck(Node deckNode){
    	Deck deck = new Deck(currentVertical);
    	NodeList deckParts = deckNode.getChildNodes();
    	for (int i = 0; i < deckParts.getLength(); i++){
    		Node deckPart = deckParts.item(i);
    		if (deckPart.getNodeName().equals("slide")){
    			Slide slide = new Slide();
    			if (deckPart.hasAttributes()){
    				NamedNodeMap attributes = deckPart.getAttributes();

    				Node slideId = attributes.getNamedItem("slide-id");
    				if (slideId != null){
    					slide.setSlideId(slideId.getNodeValue().trim());
    				}

    				Node height = attributes.getNamedItem("height");
    				if (height != null){
    	                String heightString = height.getNodeValue().trim();
    					// A non-integer height throws NumberFormatException here, unlike a block
    					// height, which falls back to 0. Rounding example: a factor of 0.75 and a
    					// height of 101 give 75.75, which becomes 76.
    					int theHeight      = Integer.parseInt(heightString);
    					slide.setHeight((int)(Math.round(scale * theHeight)));
    				}

    				// Here the attribute is spelled in camel case, unlike the vertical's
    				// "background-color-rgb".
    				Node bgColor = attributes.getNamedItem("backgroundColor");
    				if (bgColor != null){
    					slide.setBackgroundColor(bgColor.getNodeValue().trim());
    				}
    			}

    			NodeList slideParts = deckPart.getChildNodes();
    			for (int s = 0; s < slideParts.getLength(); s++){
    				Node slidePart = slideParts.item(s);
    				// Only "block" children are read, so whitespace text nodes and other elements
    				// between blocks are ignored.
    				if (slidePart.getNodeName().equals("block")){
    					Block block = parseBlock(slidePart);
    					slide.addBlock(block);
    				}
    			}
    			deck.addSlide(slide);
    		}
    	}
    	// Called after every slide has been added, so layout works on the whole deck.
    	deck.layoutSlides();
    	return deck;
    }

    /**
     * Static state shared across all parseBlock calls, covering every block, slide, tower and
     * deck, that is used to detect runs of sliced images. It holds the last image seen and its
     * src.
     */
    private static PageImage previousImage;
    private static boolean pairingActive = false; // static, presuming that Tower and Deck are parsed one at a time.
    private static String previousSrc;
    
    /**
     * Builds a Block from its attributes and then from its img, media, clickable_area, html and
     * popup children. Being static, it reads the shared scale and pairing fields instead of any
     * instance state.
     */
    private static Block parseBlock(Node blockNode){
    	Block newBlock = new Block();
    	
    	//**********************************
        //Handling the "block" in "slide" 
        //**********************************
    	if (blockNode.hasAttributes()){
	    	NamedNodeMap attributes = blockNode.getAttributes();
	    	
	    	// Block types: 0 = spacer, 1 = image, 2 = media, 3 = html, 4 = popup
	    	Node type = attributes.getNamedItem("type");
	    	if (type != null){
	    		String typeStr = type.getNodeValue().trim();
                // An unrecognised type word falls back to 1, while an absent "type" attribute
                // leaves setBlockType uncalled.
                int blockType = 0;
	    		if (typeStr.equalsIgnoreCase("image")){
	    			blockType = 1;
	    		}else if (typeStr.equalsIgnoreCase("spacer")){
	    			blockType = 0;
	    		}else if (typeStr.equalsIgnoreCase("media")){
	    			blockType = 2;
	    		}else if (typeStr.equalsIgnoreCase("html")){
                    blockType = 3;
                }
                else if (typeStr.equalsIgnoreCase("popup")){
                    blockType = 4;
                }else{
                    blockType = 1;
                }
	    		newBlock.setBlockType(blockType);
	    	}
	    	
	    	Node id = attributes.getNamedItem("id");
	    	if (id != null){
	    		newBlock.setBlockId(id.getNodeValue().trim());
	    	}
	    	
	    	Node height = attributes.getNamedItem("height");
	    	if (height != null){
	            try {
					// Any parse failure, for example "auto", stores a height of 0 instead of
					// throwing.
					newBlock.setHeight((int)Math.round(scale * Integer.parseInt(height.getNodeValue().trim())));
				} catch (Exception e) {
					newBlock.setHeight(0);
				}
	    	}

	    	Node width = attributes.getNamedItem("width");
	    	if (width != null){
	    		try {
					newBlock.setWidth((int)Math.round(scale * Integer.parseInt(width.getNodeValue().trim())));
				} catch (Exception e) {
					newBlock.setWidth(0);
				}
	    	}
	    	
	    	Node hang = attributes.getNamedItem("hang");
	    	if (hang != null){
	    		newBlock.setHang(true);
	    		// The presence of "hang" alone turns hanging on. Its value must be an integer,
	    		// because this parse has no fallback.
	    		newBlock.setHangOffset((int)Math.round(scale * Integer.parseInt(hang.getNodeValue().trim())));
	    	}else{
	    		newBlock.setHang(false);
	    	}

	    	Node snap = attributes.getNamedItem("snap");
	    	if (snap != null){
	    		newBlock.setSnap(snap.getNodeValue().trim());
	    	}
	    	//******************************
            //Handling the "style" in "block" 
            //******************************
	    	BlockStyle style = new BlockStyle();
	    	// Attributes are visited in the order the NamedNodeMap returns them. When both
	    	// "margin" and "margin-top" are given, the one visited later decides the top margin,
	    	// and the same applies to padding.
	    	for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				String attName = attribute.getNodeName();
				if (attName.equalsIgnoreCase("vpin-to")){
					style.setVPinTo(attribute.getNodeValue().trim());
				}else if (attName.equalsIgnoreCase("vpinning-edge")){
					style.setVPinningEdge(attribute.getNodeValue().trim());
				}else if (attName.equalsIgnoreCase("pin-to")){
					style.setPinTo(attribute.getNodeValue().trim());
				}else if (attName.equalsIgnoreCase("pinning-edge")){
					style.setPinningEdge(attribute.getNodeValue().trim());
				}else if (attName.equalsIgnoreCase("margin")){
					int val = Integer.parseInt(attribute.getNodeValue().trim());
                    // Each side is scaled and rounded separately, but all four get the same
                    // result. For example, a factor of 0.5 with "margin" of 5 gives 2.5, which
                    // rounds to 3 on every side.
                    style.setMarginBottom((int)Math.round(val * scale));
					style.setMarginTop((int)Math.round(val * scale));
					style.setMarginLeft((int)Math.round(val * scale));
					style.setMarginRight((int)Math.round(val * scale));
				}else if (attName.equalsIgnoreCase("margin-top")){
					style.setMarginTop((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
				}else if (attName.equalsIgnoreCase("margin-right")){
					style.setMarginRight((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
				}else if (attName.equalsIgnoreCase("margin-bottom")){
					style.setMarginBottom((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
				}else if (attName.equalsIgnoreCase("margin-left")){
					style.setMarginLeft((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
				}else if (attName.equalsIgnoreCase("padding")){
					int val = (int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim()));
					style.setPaddingBottom(val);
					style.setPaddingTop(val);
					style.setPaddingLeft(val);
					style.setPaddingRight(val);
				}else if (attName.equalsIgnoreCase("padding-top")){
					style.setPaddingTop((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
				}else if (attName.equalsIgnoreCase("padding-right")){
					style.setPaddingRight((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
				}else if (attName.equalsIgnoreCase("padding-bottom")){
					style.setPaddingBottom((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
				}else if (attName.equalsIgnoreCase("padding-left")){
					style.setPaddingLeft((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
				}else if (attName.equalsIgnoreCase("background-color-rgb")){
					style.setBackgroundColor(attribute.getNodeValue().trim());
				}else if (attName.equalsIgnoreCase("background-image")){
					style.setBackgroundImage(attribute.getNodeValue().trim());
				}
				
			}
	    	// A block with no attributes gets no style and no type, and its hang flag is not set.
	    	newBlock.setBStyle(style);
    	}

    	//****************************************
        //Handling the block-content in "block" 
        //****************************************
    	NodeList blockContents = blockNode.getChildNodes();
    	// Children are handled in document order, and those with other names are skipped. Images
    	// and media are added as block content, while clickable areas go through their own add
    	// method.
    	for(int j = 0; j < blockContents.getLength(); j++) {
    		Node blockContent = blockContents.item(j);
    		String contentName = blockContent.getNodeName();
    		if (contentName.equalsIgnoreCase("img")){    		
	    		PageImage pageImage = new PageImage();
	    		if (blockContent.hasAttributes()){
		    		NamedNodeMap attributes = blockContent.getAttributes();
		    		for (int b = 0; b < attributes.getLength(); b++) {
						Node attribute = attributes.item(b);
						String attributeName = attribute.getNodeName();
						if (attributeName.equalsIgnoreCase("src")){
                            String thisSrc = attribute.getNodeValue().trim();
							// With a previous src of "page.jpg", the name "page_1.jpg" starts a
							// run because "page" equals "page.jpg" cut at its last dot. Next,
							// "page_2.jpg" continues the run because "page" equals "page_1.jpg"
							// cut at its last underscore. Then "other_3.jpg" ends the run. Every
							// image in the run is marked sliced, "page.jpg" included.
							pageImage.setPath(thisSrc);
                            // Evaluate the identity with previousSrc to detect sliced images.
                            boolean selector = false;
                            if (previousSrc != null){
                            	String refSrc = previousSrc;
                            	// This name needs an underscore for any comparison. Without one,
                            	// selector stays false and pairingActive keeps its value.
                            	if (thisSrc.lastIndexOf("_") >= 0){
                            		// Checks that the text from the last underscore onwards begins
                            		// with "_1.", which is the only form that can start a run.
                            		if (!pairingActive && thisSrc.startsWith("_1.", thisSrc.lastIndexOf("_"))){
                            			// Possible division start has occured.
                            			// check if matches..
                            			if (refSrc.lastIndexOf(".") >= 0 && thisSrc.subSequence(0, thisSrc.lastIndexOf("_")).equals(refSrc.subSequence(0, refSrc.lastIndexOf(".")))){
                            				// Started pairing, this the first pair.
                            				selector      = true;
                            				// Once a run has started, later names are compared up
                            				// to each one's last underscore instead of the
                            				// previous name's last dot.
                            				pairingActive = true;
                            			}else{
                            				selector      = false;
                            				pairingActive = false;
                            				// A "_1." name that does not match the previous name
                            				// also clears any pairing, and the case is written to
                            				// the debug log.
                            				Log.d("VericalXmlParser", "The impossible happend... An image with id 1.. ");
                            			}
                            		}else if (pairingActive == true && refSrc.lastIndexOf("_") >= 0 && thisSrc.subSequence(0, thisSrc.lastIndexOf("_")).equals(refSrc.subSequence(0, refSrc.lastIndexOf("_")))){
                            			// Another pair..
                       					selector      = true;
                        				pairingActive = true;
                            		}else{
                            			// either no pair, or there is a division end..
                        				selector      = false;
                        				// Reached by a name that does not match, or by a second
                        				// "_1." name while a run is already active. The second
                        				// case ends the current run instead of starting a new one.
                        				pairingActive = false;
                            		}
                            	}
                            }
                            if (selector){
                            	if (previousImage != null){
                            		// The previous image is marked as well, so the first image of
                            		// a run, which had no underscore match of its own, is marked
                            		// when its successor arrives.
                            		previousImage.markSliced();
                            	}                            	
                            	pageImage.markSliced();
                            }
                            // Updated for every src, paired or not, so the next image in any later
                            // block is compared with this one.
                            previousSrc   = thisSrc;
                            previousImage = pageImage;
                            
						}else if (attributeName.equalsIgnoreCase("width")){
							// Image sizes are rounded, whereas media, clickable area and HTML
							// sizes below are truncated. With a factor of 0.75 and a width of 101,
							// an image gets 76 but a media block gets 75.
							pageImage.setWidth((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
						}else if (attributeName.equalsIgnoreCase("height")){
							pageImage.setHeight((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
						}else if (attributeName.equalsIgnoreCase("x")){
							pageImage.setPosX((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
						}else if (attributeName.equalsIgnoreCase("y")){
							pageImage.setPosY((int)Math.round(scale * Integer.parseInt(attribute.getNodeValue().trim())));
						}else if (attributeName.equalsIgnoreCase("type")){
							pageImage.setType(Integer.parseInt(attribute.getNodeValue().trim()));
						}else if (attributeName.equalsIgnoreCase("animation-count")){
							pageImage.setAnimationCount(Integer.parseInt(attribute.getNodeValue().trim()));
						}
					}
	    		}
	    		// The image also keeps the factor its sizes were scaled by.
	    		pageImage.setScaleFactor(scale);
	    		newBlock.addBlockContent(pageImage);
    		}
    		else if (contentName.equalsIgnoreCase("media")){    		
	    		MediaBlock mediaBlock = new MediaBlock();
                if(blockContent.hasAttributes()) {
                    NamedNodeMap attributes = blockContent.getAttributes();
                    for(int b = 0; b < attributes.getLength(); b++) {
                        Node attribute = attributes.item(b);
                        String attributeName = attribute.getNodeName();
                        if(attributeName.equalsIgnoreCase("src")) {
                            mediaBlock.setPath(attribute.getNodeValue().trim());
                        }
                        else if(attributeName.equalsIgnoreCase("width")) {
                            // The cast truncates toward zero. For example, a factor of 0.75 and
                            // "101" give 75.75, which is stored as 75.
                            mediaBlock.setMediaWidth((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
                        }
                        else if(attributeName.equalsIgnoreCase("height")) {
                            mediaBlock.setMediaHeight((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
                        }
                        else if(attributeName.equalsIgnoreCase("x")) {
                            mediaBlock.setPosX((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
                        }
                        else if(attributeName.equalsIgnoreCase("y")) {
                            mediaBlock.setPosY((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
                        }
                        else if(attributeName.equalsIgnoreCase("mediatype")) {
                            mediaBlock.setType(Integer.parseInt(attribute.getNodeValue().trim()));
                        }
                        else if(attributeName.equalsIgnoreCase("mediaid")) {
                            mediaBlock.setMediaId(attribute.getNodeValue().trim());
                        }
                        else if(attributeName.equalsIgnoreCase("previewsrc")) {
                            mediaBlock.setPreviewPath(attribute.getNodeValue().trim());
                        }
                        else if(attributeName.equalsIgnoreCase("auto-start")) {
                            mediaBlock.setAutoStart(Integer.parseInt(attribute.getNodeValue().trim()));
                        }
                        else if(attributeName.equalsIgnoreCase("hide-media-at-end")) {
                            // Only the value 1 gives true. Any other integer gives false, and a
                            // non-integer throws.
                            mediaBlock.setHideMediaAtEnd(Integer.parseInt(attribute.getNodeValue().trim()) == 1);
                        }
                        else if(attributeName.equalsIgnoreCase("add-to-playlist")) {
                            mediaBlock.setInPlaylist(Integer.parseInt(attribute.getNodeValue().trim()) == 1);
                        }
                    }
                }
                newBlock.addBlockContent(mediaBlock);
            }else if (contentName.equalsIgnoreCase("clickable_area")){
    			ClickableArea ca = new ClickableArea();
    			if (blockContent.hasAttributes()){
    				NamedNodeMap attributes = blockContent.getAttributes();
    				for(int c = 0; c < attributes.getLength(); c++) {
    					Node attribute = attributes.item(c);
    					String attributeName = attribute.getNodeName();
    					if (attributeName.equalsIgnoreCase("x")){
    						// Clickable area coordinates are scaled by truncation too, so they can
    						// differ by one from image sizes rounded from the same numbers.
    						ca.setX((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
    					}else if (attributeName.equalsIgnoreCase("y")){
    						ca.setY((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
    					}else if (attributeName.equalsIgnoreCase("width")){
    						ca.setWidth((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
    					}else if (attributeName.equalsIgnoreCase("height")){
    						ca.setHeight((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
    					}else if (attributeName.equalsIgnoreCase("url")){
    						ca.setUrl(attribute.getNodeValue().trim());
    					}else if (attributeName.equalsIgnoreCase("type")){
    						ca.setUrlType(Integer.parseInt(attribute.getNodeValue().trim()));
    					}else if (attributeName.equalsIgnoreCase("allow-external-browser")){
    						ca.setAllowExternalBrowser(Integer.parseInt(attribute.getNodeValue().trim()) == 1);
    					}
    				}
    			}
    			// The area is added even without attributes, so its coordinates and URL then stay
    			// at whatever a new ClickableArea holds.
    			newBlock.addClickableArea(ca);
    		}
            else if (contentName.equalsIgnoreCase("html")) {
                HtmlSlide htmlSlide = new HtmlSlide();
                if (blockContent.hasAttributes()) {
                    NamedNodeMap attributes = blockContent.getAttributes();
                    for (int c = 0; c < attributes.getLength(); c++) {
                        Node attribute = attributes.item(c);
                        String attributeName = attribute.getNodeName();
                        if (attributeName.equalsIgnoreCase("src")) {
                            htmlSlide.setPath(attribute.getNodeValue().trim());
                        }
                        else if (attributeName.equalsIgnoreCase("scales-page-to-fit")) {
                            int flag = Integer.parseInt(attribute.getNodeValue().trim());
                            // Only 1 turns scaling on. The resize and transparency values below
                            // are read the same way as integers.
                            htmlSlide.setScalePagesToFit(flag == 1);
                        }
                        else if (attributeName.equalsIgnoreCase("resize-on-rotate")) {
                            int flag = Integer.parseInt(attribute.getNodeValue().trim());
                            htmlSlide.setResizeOnRotate(flag == 1);                            
                        }
                        else if (attributeName.equalsIgnoreCase("left-margin")) {
                            htmlSlide.setLeftMargin((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
                        }
                        else if (attributeName.equalsIgnoreCase("right-margin")) {
                            htmlSlide.setRightMargin((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
                        }
                        else if (attributeName.equalsIgnoreCase("bottom-margin")) {
                            htmlSlide.setBottomMargin((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
                        }
                        else if (attributeName.equalsIgnoreCase("top-margin")) {
                            htmlSlide.setTopMargin((int)(scale * Integer.parseInt(attribute.getNodeValue().trim())));
                        }
                        else if (attributeName.equalsIgnoreCase("transparent")) {
                            htmlSlide.setTransparencyFlag(Integer.parseInt(attribute.getNodeValue().trim()));
                        }
                    }
                }
                newBlock.addBlockContent(htmlSlide);
            }
            else if (contentName.equalsIgnoreCase("popup")) {
                // Popup flags: 0x01 close box, 0x02 centered, 0x04 shading, 0x08 initially visible, 0x10 type 1
                int flags   = 0;                
                if (blockContent.hasAttributes()) {
                    NamedNodeMap attributes = blockContent.getAttributes();
                	for (int c = 0; c < attributes.getLength(); c++) {
                        Node attribute = attributes.item(c);
                        String attributeName = attribute.getNodeName();
                        if (attributeName.equalsIgnoreCase("type")) {
                            int val = Integer.parseInt(attribute.getNodeValue().trim());
                            if(val == 1) {
                                flags |= 0x10;
                            }
                        }
                        else if(attributeName.equalsIgnoreCase("center")) {
                            int val = Integer.parseInt(attribute.getNodeValue().trim());
                            if(val == 1) {
                                flags |= 2;
                            }
                        }
                        else if(attributeName.equalsIgnoreCase("close-box")) {
                            int val = Integer.parseInt(attribute.getNodeValue().trim());
                            if(val == 1) {
                                flags |= 1;
                            }
                        }
                        else if(attributeName.equalsIgnoreCase("shading")) {
                            int val = Integer.parseInt(attribute.getNodeValue().trim());
                            if(val == 1) {
                                flags |= 4;
                            }
                        }
                        else if(attributeName.equalsIgnoreCase("initially-visible")) {
                            int val = Integer.parseInt(attribute.getNodeValue().trim());
                            if(val == 1) {
                                flags |= 8;
                            }
                        }
                    }
                }
                // Applied to the block itself, and even a popup with no attributes sets the flags
                // to 0. With several popup children, the last one's flags remain.
                newBlock.setFlags(flags);
            }
    	}
    	
    	// Returns the block with no layout applied, leaving that to the tower or deck that adds
    	// it.
    	return newBlock;
    }
}
