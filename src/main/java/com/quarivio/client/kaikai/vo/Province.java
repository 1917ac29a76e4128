/*
 * Holds one province record (name, code, a has-child flag, a first letter and its child cities)
 * and a handler that fills it from start, text and end events. In its first state the handler
 * buffers the text of each simple element and stores it when the matching end tag arrives. An
 * opening childs tag creates a Childs object and switches state. From then on, every start, text
 * and end event is passed to that object's own parser. The Childs is attached to the province when
 * the childs element closes.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Province  {
    private String provincename;
    private String provincecode;
    //是否有下级城市
    private String provincehavechlid;
    //下级城市，由 childs 节点组成
    private Childs childs;
    //所属省的第一个字母
    private String provinceFistCaracter;


    public  class XmlParser implements XmlParserInterface{
        /**
         * Starts in PROVINCE; only an opening childs tag changes it, to CHILDS.
         */
        private int state = PROVINCE;
        private static final int PROVINCE = 1;
        private static final int CHILDS = 2;

        /**
         * Null until the first element other than childs opens.
         */
        private StringBuffer buffer;
        private Childs tempchilds = null;

        @Override
        public void StartElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
            switch (state) {
            case PROVINCE:
                // No buffer is made for the childs tag itself, because its content goes to the
                // Childs parser.
                if ("childs".equals(localName)){
                	tempchilds = new Childs();
                    state = CHILDS;
                }
                else{
                    this.buffer = new StringBuffer();
                }
                break;
            //其余节点交给下级城市解析
            case CHILDS:
                if (tempchilds != null){
                    // The childs start tag itself is not forwarded, so the Childs parser first
                    // sees the elements nested inside it.
                    tempchilds.getChildsParser().StartElement(uri, localName, name,attributes);
                }
                break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            switch (state) {
            case PROVINCE:
                if (this.buffer != null) {
                    this.buffer.append(ch, start, length);
                }
                break;
            case CHILDS:
                if (tempchilds != null){
                    tempchilds.getChildsParser().characters(ch, start, length);
                }
                break;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            switch (state) {
            case PROVINCE:
                if ("provincename".equals(localName)){
                	setProvincename(buffer.toString());
                }else if ("provincecode".equals(localName)){
                	setProvincecode(buffer.toString());
                }else if ("provincehavechlid".equals(localName)){
                	setProvincehavechlid(buffer.toString());
                } else if ("provincefirstcaracter".equals(localName)){
                	setProvinceFistCaracter(buffer.toString());
                }
                // Cleared on every end tag in this state, including tags with unrecognised names.
                buffer=null;
                break;
            case CHILDS:
                if ("childs".equals(localName)){
                	// Assigned before forwarding, but both refer to the same object, so anything
                	// the Childs parser records on this last event still shows through getChilds.
                	setChilds(tempchilds);
                }
                if (tempchilds != null){
                    // The closing childs tag is forwarded even though its opening tag was not.
                    tempchilds.getChildsParser().endElement(uri, localName, qName);
                }
                break;
            }
        }

    }
    /**
     * One handler per Province, writing into this instance's fields.
     */
    private XmlParser provinceParser = new XmlParser();

    public XmlParser getProvinceParser(){
    	return provinceParser;
    }

	public String getProvincename() {
		return provincename;
	}

	public void setProvincename(String provincename) {
		this.provincename = provincename;
	}

	public String getProvincecode() {
		return provincecode;
	}

	public void setProvincecode(String provincecode) {
		this.provincecode = provincecode;
	}

	public String getProvincehavechlid() {
		return provincehavechlid;
	}

	public void setProvincehavechlid(String provincehavechlid) {
		this.provincehavechlid = provincehavechlid;
	}

	public Childs getChilds() {
		return childs;
	}

	public void setChilds(Childs childs) {
		this.childs = childs;
	}

    public String getProvinceFistCaracter() {
        return provinceFistCaracter;
    }

    public void setProvinceFistCaracter(String provinceFistCaracter) {
        this.provinceFistCaracter = provinceFistCaracter;
    }

}
