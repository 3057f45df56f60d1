/*
 * Reads issue.xml from an extracted archive into an IssueModel: the issue-level attributes, the
 * text fields, the TOC entries and the vertical references. parseIssue parses the file with the
 * document builder from VerticalXmlParser and hands the DOM to parseNode. parseNode recurses
 * exactly once: at level 0 it finds the root issue element and reads its attributes, and at level
 * 1 it reads that element's children. The model is kept in a field across the recursion, so level
 * 1 always has a non-null issue to fill. Unknown elements, text nodes and comment nodes are
 * skipped.
 */
package com.ixvelia.alvavex.download;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.ixvelia.alvavex.model.IssueModel;
import com.ixvelia.alvavex.model.IssueRef;

/**
 * Parser for the exported issue XML data.
 */
public final class IssueXmlParser {

    /**
     * Created when the issue element is met. It remains null if the document has no such element,
     * and parseIssue then returns null.
     */
    private IssueModel issue = null;
    /**
     * Fixed at construction; parseIssue returns null when this file does not exist.
     */
    private File issueFile;

    /**
     * Constructs the XML parser, ready to parse issue.xml from the specified location.
     *
     * @param rootDir Location where the issue.xml can be found.
     */
    public IssueXmlParser(File rootDir) {
        issueFile = new File(rootDir + File.separator + "issue.xml");
    }

    /**
     * Parses the XML data from the specified directory and returns it as an Issue.
     *
     * @return Parsed Issue object, or null on failure.
     */
    public final IssueModel parseIssue() {
        // A missing file yields null without any attempt to parse.
        if (issueFile.exists()) {
            try {
                // Uses the same builder setup as VerticalXmlParser, so issue.xml and the verticals
                // are parsed with one configuration.
                DocumentBuilder domParser = VerticalXmlParser.newDocumentBuilder();
                // Parsing starts at the Document itself. Its children are the doctype and the root
                // element, which is why level 0 checks for element type.
                parseNode(domParser.parse(issueFile), 0);
                // Can still be null if the root element is not named issue. Only SAX, IO and
                // parser configuration errors are caught here, so a NumberFormatException from a
                // numeric attribute propagates to the caller.
                return issue;
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }

        // Reached when the file is missing or one of the caught exceptions occurred.
        return null;
    }

    /**
     * Parses XML node and its child nodes into the intermediate data model structure.
     *
     * @param node  Node to parse.
     * @param level Current recursion level, which increases each step towards the leafs.
     */
    private void parseNode(Node node, int level) {
        // Children are indexed rather than iterated, because a DOM NodeList offers only item and
        // getLength.
        NodeList nodes = node.getChildNodes();
        int nrofNodes = nodes.getLength();
        for (int i = 0; i < nrofNodes; ++i) {
            Node child = nodes.item(i);

            // Only levels 0 and 1 do any work. Recursion happens only from level 0, so deeper
            // levels are never visited.
            switch (level) {
                case 0: {
                    // The document type of an issue is also named "issue" but is no element.
                    if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("issue")) {
                        // A second issue element reuses the same model, and its attributes
                        // overwrite those of the first.
                        if (issue == null) {
                            issue = new IssueModel();
                        }

                        NamedNodeMap attrs = child.getAttributes();

                        // Get mib version from issue node if exists.
                        Node valueNode = attrs.getNamedItem("mib-version");
                        // Left unset when the attribute is missing. MibImporter later compares
                        // this string against its supported version range.
                        if (valueNode != null) {
                            issue.setMibVersion(valueNode.getNodeValue().trim());
                        }

                        // Set orientation: 0 = auto, 1 = landscape, 2 = portrait.
                        valueNode = attrs.getNamedItem("orientation");
                        if (valueNode != null) {
                            String ori = valueNode.getNodeValue().trim();
                            // Matching ignores case. A value other than auto, landscape or
                            // portrait, such as sideways, calls no setter and leaves the model's
                            // orientation as it was.
                            if (!ori.equalsIgnoreCase("auto")) {
                                if (ori.equalsIgnoreCase("landscape")) {
                                    issue.setOrientation(1);
                                } else if (ori.equalsIgnoreCase("portrait")) {
                                    issue.setOrientation(2);
                                }
                            } else {
                                issue.setOrientation(0);
                            }
                        } else {
                            // A missing attribute is treated the same as auto.
                            issue.setOrientation(0);
                        }

                        valueNode = attrs.getNamedItem("long-press-only");
                        if (valueNode != null) {
                            // The value must be an integer such as 1. Text like true throws
                            // NumberFormatException, which parseIssue does not catch.
                            issue.setLongPressOnly(Integer.valueOf(valueNode.getNodeValue().trim()));
                        }

                        // Descends once into the issue element so case 1 can read its children.
                        parseNode(child, level + 1);
                    }
                    break;
                }
                case 1: {
                    // Text elements take only their first child's value, so an empty element
                    // leaves the model's current value in place.
                    if (child.getNodeName().equalsIgnoreCase("brand")) {
                        if (child.getFirstChild() != null) {
                            issue.setBrand(child.getFirstChild().getNodeValue().trim());
                        }
                    } else if (child.getNodeName().equalsIgnoreCase("issue-guid")) {
                        issue.setIssueGuid(child.getFirstChild().getNodeValue().trim());
                    } else if (child.getNodeName().equalsIgnoreCase("description")) {
                        if (child.getFirstChild() != null) {
                            issue.setIssueLongDescription(child.getFirstChild().getNodeValue().trim());
                        }
                    } else if (child.getNodeName().equalsIgnoreCase("short-description")) {
                        if (child.getFirstChild() != null) {
                            issue.setIssueShortDescription(child.getFirstChild().getNodeValue().trim());
                        }
                    } else if (child.getNodeName().equalsIgnoreCase("device")) {
                        if (child.getFirstChild() != null) {
                            issue.setDevice(child.getFirstChild().getNodeValue().trim());
                        }
                    } else if (child.getNodeName().equalsIgnoreCase("toc")) {
                        // Sizes are multiplied by the model's scale factor and truncated to int.
                        // For example, 300 with a factor of 1.5 gives 450, and 301 with 1.5 gives
                        // 451 after truncating 451.5.
                        if (child.hasAttributes()) {
                            NamedNodeMap attrs = child.getAttributes();

                            Node valueNode = attrs.getNamedItem("tocViewWidth");
                            if (valueNode != null) {
                                issue.setTocWidth((int) (Integer.valueOf(valueNode.getNodeValue().trim()) * issue.getScaleFactor()));
                            }

                            valueNode = attrs.getNamedItem("tocViewHeight");
                            if (valueNode != null) {
                                issue.setTocHeight((int) (Integer.valueOf(valueNode.getNodeValue().trim()) * issue.getScaleFactor()));
                            }
                        }

                        // Every child with both link and name attributes becomes a TOC reference,
                        // in document order, whatever the child element's name.
                        NodeList verticals = child.getChildNodes();
                        for (int j = 0; j < verticals.getLength(); ++j) {
                            Node vertical = verticals.item(j);
                            // Text and whitespace nodes carry no attributes, so this check skips
                            // them.
                            if (vertical.hasAttributes()) {
                                NamedNodeMap attrs = vertical.getAttributes();

                                Node href = attrs.getNamedItem("link");
                                Node title = attrs.getNamedItem("name");
                                // Entries missing either attribute are dropped silently.
                                if (href != null && title != null) {
                                    // issue is non-null here because level 1 is reached only after
                                    // level 0 has created it.
                                    IssueRef ref = new IssueRef(Objects.requireNonNull(issue), title.getNodeValue().trim(), href.getNodeValue().trim());
                                    issue.addTocRef(ref);

                                    // Mark reference carrying the section-break attribute.
                                    if (attrs.getNamedItem("section-break") != null) {
                                        ref.markUsed();
                                    }
                                }
                            }
                        }
                    } else if (child.getNodeName().equalsIgnoreCase("verticals")) {
                        // Follows the same rules as the toc entries, but the references go into
                        // the vertical list.
                        NodeList verticals = child.getChildNodes();
                        for (int j = 0; j < verticals.getLength(); ++j) {
                            Node vertical = verticals.item(j);
                            if (vertical.hasAttributes()) {
                                NamedNodeMap attrs = vertical.getAttributes();

                                Node href = attrs.getNamedItem("link");
                                Node title = attrs.getNamedItem("name");
                                if (href != null && title != null) {
                                    IssueRef ref = new IssueRef(Objects.requireNonNull(issue), title.getNodeValue().trim(), href.getNodeValue().trim());
                                    issue.addVerticalRef(ref);

                                    // Mark reference carrying the section-break attribute.
                                    if (attrs.getNamedItem("section-break") != null) {
                                        ref.markUsed();
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
