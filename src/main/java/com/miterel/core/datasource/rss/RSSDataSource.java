/*
 * Writes rows into an RSS feed file. open resolves the output path from outputFileName and the
 * agent variables, creates the folder and sets up statistics. It also builds a channel whose
 * title, link, description, dates, text input and image come from the masks of the fields. fill
 * turns each row into one item, matching row data to fields by capture, and counts it in
 * processed_rows. close serializes the whole channel with ROME and writes it pretty-printed to the
 * file, so items stay in memory until then and open must run before fill and close.
 */
package com.miterel.core.datasource.rss;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rometools.rome.feed.rss.Channel;
import com.rometools.rome.feed.rss.Description;
import com.rometools.rome.feed.rss.Image;
import com.rometools.rome.feed.rss.Item;
import com.rometools.rome.feed.rss.TextInput;
import com.rometools.rome.io.WireFeedOutput;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.Messages;
import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.DataSourceException;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.datasource.IStatinfoResource;
import com.miterel.core.datasource.StatinfoResource;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.capture.DateData;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.capture.IDataRow;
import com.miterel.core.engine.capture.TextData;
import com.miterel.core.variables.FileNameGenerator;
import com.miterel.core.variables.IVariable;
import com.miterel.core.variables.MaskNameGenerator;
import com.miterel.core.variables.StaticVariable;
import com.miterel.core.variables.VariableSetDecorator;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.jdom2.Document;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

@XStreamAlias("RSSDatasource")
public class RSSDataSource extends AbstractDatasource implements IDatasource {
	
	/**
	 * Field names for channel-level values; each is also the name of a field created in the
	 * constructor and looked up through getFieldByName.
	 */
	public static final String CHANNEL_TITLE = "channelTitle";
	public static final String CHANNEL_LINK = "channelLink";
	public static final String CHANNEL_DESCRIPTION = "channelDescription";
	public static final String CHANNEL_PUB_DATE = "channelPubDate";
	public static final String CHANNEL_LANGUAGE = "channelLanguage";
	public static final String CHANNEL_COPYRIGHT = "channelCopyright";
	
	/**
	 * Item fields are the only ones evaluated per row in fill; the channel, input and image fields
	 * are read once in open.
	 */
	public static final String ITEM_TITLE = "itemTitle";
	public static final String ITEM_LINK = "itemLink";
	public static final String ITEM_DESCRIPTION = "itemDescription";
	public static final String ITEM_PUBLISH_DATE = "itemPublishDate";

	public static final String INPUT_TITLE = "inputTitle";
	public static final String INPUT_DESCRIPTION = "inputDescription";
	public static final String INPUT_NAME = "inputName";
	public static final String INPUT_LINK = "inputLink";
	
	public static final String IMAGE_URL = "imageURL";
	public static final String IMAGE_TITLE = "imageTitle";
	public static final String IMAGE_LINK = "imageLink";

	@XStreamAlias("outputFileName")
	private String outputFileName;
	/**
	 * ROME feed type given to the channel, with RSS 2.0 as the default.
	 */
	@XStreamAlias("rssType")
	private String rssType = "rss_2.0";

    /**
     * State set up by open and used by fill and close; being transient, it is not serialized with
     * the configuration.
     */
    private transient String _targetFileName;
    private transient String _targetFilePath;
    private transient StatinfoResource _rssDatasourceStatinfo;
    private transient StatinfoResource _statinfoFile;
    private transient Channel _channel;
    private transient File _file;

    
    /**
     * Registers one field per constant; only the channel title, link and description get starter
     * masks, and the rest take the defaults chosen by RSSDataSourceField.
     */
    public RSSDataSource() {
		List<IDataSourceField> fields = Lists.newArrayList();
		fields.add(new RSSDataSourceField(CHANNEL_TITLE, "The name of the channel"));
		fields.add(new RSSDataSourceField(CHANNEL_LINK, "http://www.somesite.com"));
		fields.add(new RSSDataSourceField(CHANNEL_DESCRIPTION, "Channel description"));
		fields.add(new RSSDataSourceField(CHANNEL_LANGUAGE));
		fields.add(new RSSDataSourceField(CHANNEL_COPYRIGHT));
		fields.add(new RSSDataSourceField(CHANNEL_PUB_DATE));
		
		fields.add(new RSSDataSourceField(IMAGE_URL));
		fields.add(new RSSDataSourceField(IMAGE_TITLE));
		fields.add(new RSSDataSourceField(IMAGE_LINK));
		
		fields.add(new RSSDataSourceField(INPUT_TITLE));
		fields.add(new RSSDataSourceField(INPUT_DESCRIPTION));
		fields.add(new RSSDataSourceField(INPUT_NAME));
		fields.add(new RSSDataSourceField(INPUT_LINK));

		fields.add(new RSSDataSourceField(ITEM_TITLE));
		fields.add(new RSSDataSourceField(ITEM_LINK));
		fields.add(new RSSDataSourceField(ITEM_DESCRIPTION));
		fields.add(new RSSDataSourceField(ITEM_PUBLISH_DATE));
		
		setFields(fields);
	}
    
	@Override
	public void open() throws DataSourceException {
        super.open();
        getAgentContext().logInfo(MessageFormat.format(Messages.datasource_Text_openDatasource, getName()));

        // The output name is expanded with variables from this data source and the agent context,
        // then normalized so that the folder part can be split off.
        _targetFileName = FilenameUtils.normalize(FileNameGenerator.generate(outputFileName, new DBVarDecorator(this, getAgentContext().getVariableSet())));
        if (log.isDebugEnabled()) {
        	log.debug("Open RSS data source: " + _targetFileName);
        }
        _targetFilePath = FilenameUtils.getFullPath(_targetFileName);
        
        // A bare file name gives "", for the working folder ".".
        File dirFile = new File(StringUtils.defaultIfEmpty(_targetFilePath, "."));
        // mkdirs can fail without throwing, so existence is checked again, and a folder that is
        // still missing stops opening with error code 2.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (!dirFile.exists()) {
            throw new DataSourceException(2, MessageFormat.format(Messages.datasource_RSS_failedToCreateDirectory, getName(), dirFile));
        }

        getAgentContext().logInfo(MessageFormat.format(Messages.datasource_RSS_openOutputFile, getName(), _targetFileName));

        _file = new File(_targetFileName);
        
        
        // processed_rows starts at 0 and fill raises it once per row; the rss node hangs under the
        // datasource node that getDatasourceStatinfo returns.
        _rssDatasourceStatinfo = new StatinfoResource("datasource");
        _statinfoFile = new StatinfoResource("rss");
        _statinfoFile.setData("file_name", _targetFileName);
        _statinfoFile.setData("processed_rows", new Integer(0));
        _rssDatasourceStatinfo.addChild(_statinfoFile);
        
        _channel = new Channel();
        
        //Set the feed type (e.g. rss_2.0) of the channel.
         _channel.setFeedType(rssType);
        
         
 		// Channel values use no row data, so a ${var} in their masks stands for empty text; blank
 		// results are left unset on the channel.
 		String channelTitle = gen(CHANNEL_TITLE, null);
 		if (StringUtils.isNotBlank(channelTitle)) {
 			_channel.setTitle(channelTitle);
 		}
 		
 		String channelDescription = gen(CHANNEL_DESCRIPTION, null);
 		if (StringUtils.isNotBlank(channelDescription)) {
 			_channel.setDescription(channelDescription);
 		}
 		
 		String channelLink = gen(CHANNEL_LINK, null);
 		if (StringUtils.isNotBlank(channelLink)) {
 			_channel.setLink(channelLink);
 		}

 		// Set even when null, which happens when the field has no capture and its mask is not
 		// <current>.
 		Date channelPubDate = genDate(CHANNEL_PUB_DATE, null);
 		_channel.setPubDate(channelPubDate);
 		
 		String channelCopyright = gen(CHANNEL_COPYRIGHT, null);
 		if (StringUtils.isNotBlank(channelCopyright)) {
 			_channel.setCopyright(channelCopyright);
 		}
 		
 		String channelLanguage = gen(CHANNEL_LANGUAGE, null);
 		if (StringUtils.isNotBlank(channelLanguage)) {
 			_channel.setLanguage(channelLanguage);
 		}
 		
 		
 		
 		String inputName = gen(INPUT_NAME, null);
 		String inputDescription = gen(INPUT_DESCRIPTION, null);
 		String inputLink = gen(INPUT_LINK, null);
 		String inputTitle = gen(INPUT_TITLE, null);
 		// A text input element is added only if at least one of its four values is non-blank, and
 		// then only the non-blank parts are set on it.
 		if (StringUtils.isNotBlank(inputName) || StringUtils.isNotBlank(inputDescription) || StringUtils.isNotBlank(inputLink) || StringUtils.isNotBlank(inputTitle) ) {
 			TextInput textInput = new TextInput();
 			if (StringUtils.isNotBlank(inputDescription)) {
 				textInput.setDescription(inputDescription);
 			}
 			if (StringUtils.isNotBlank(inputLink)) {
 				textInput.setLink(inputLink);
 			}
 			if (StringUtils.isNotBlank(inputTitle)) {
 				textInput.setTitle(inputTitle);
 			}
 			if (StringUtils.isNotBlank(inputName)) {
 				textInput.setName(inputName);
 			}
 			_channel.setTextInput(textInput);
 			
 		} 
 		
 		String imageLink = gen(IMAGE_LINK, null);
 		String imageTitle = gen(IMAGE_TITLE, null);
 		String imageUrl = gen(IMAGE_URL, null);
 		// The image follows the same rule: it is added only when its link, title or URL is
 		// non-blank.
 		if (StringUtils.isNotBlank(imageLink) || StringUtils.isNotBlank(imageTitle) || StringUtils.isNotBlank(imageUrl) ) {
 			Image image = new Image();
 			if (StringUtils.isNotBlank(imageLink)) {
 				image.setLink(imageLink);
 			}
 			if (StringUtils.isNotBlank(imageTitle)) {
 				image.setTitle(imageTitle);
 			}
 			if (StringUtils.isNotBlank(imageUrl)) {
 				image.setUrl(imageUrl);
 			}
 			_channel.setImage(image);
 			
 		} 
 		
 		
	}

	@Override
	public void close() throws DataSourceException {
		// Converts the channel to a JDOM document and writes it over the target file; any failure
		// in conversion or writing is printed and rethrown as DataSourceException with code 5.
		WireFeedOutput output = new WireFeedOutput();
		try {
			Document doc = output.outputJDom(_channel);
						
			XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());
			try (FileOutputStream out = new FileOutputStream(_file)) {
				xmlOutputter.output(doc, out);  //writes to a file
			}
		} catch (Exception e) {
			System.err.println("Exception in thread: " + Thread.currentThread().getName());
			e.printStackTrace();
			throw new DataSourceException(5, e.getLocalizedMessage());
		}
		
	}

	/**
	 * Becomes true once open has created the file handle; close does not reset it.
	 */
	@Override
	public boolean isOpen() {
		return _file != null;
	}

	@Override
	public IStatinfoResource getDatasourceStatinfo() {
		return _rssDatasourceStatinfo;
	}

	
	@Override
	public void fill(final IDataRow row) throws DataSourceException {
        super.fill(row);
        
        // Rows that arrive while the agent is stopping are dropped after the base class has seen
        // them.
        if(agentContext.isStopping()) {
            return;
        }
        
        final Map<String, IVariable> variables = Maps.newHashMap();
        final Map<String, IData> dataByName = Maps.newHashMap();
        
        // For each field, the first non-null row datum with the same capture object, compared by
        // identity, supplies both a static variable and the datum used by gen and genDate; fields
        // without a match are absent from both maps.
        for(IDataSourceField field : getFields()) {
        	RSSDataSourceField rssField = (RSSDataSourceField)field;
        	for(IData data : row.getData()) {
        		if(data != null && rssField.getCapture() == data.getCapture()) {
        			variables.put(field.getName(), new StaticVariable(field.getName(), data.getDataPreview()));
        			dataByName.put(field.getName(), data);
        			break;
        		}
        	}
        }

        //create variable set with variables set from data row
        new VariableSetDecorator(context.getAgentContext().getVariableSet()) {
			@Override
			public IVariable find(String name) {
				return variables.get(name);
			}
		};

		String itemTitle = gen(ITEM_TITLE, dataByName);
		String itemLink = gen(ITEM_LINK, dataByName);
		String itemDescription = gen(ITEM_DESCRIPTION, dataByName);
		Item item = new Item();
		if (StringUtils.isNotBlank(itemTitle)) {
			item.setTitle(itemTitle);
		}
		if (StringUtils.isNotBlank(itemLink)) {
			item.setLink(itemLink);
		}
		// The description is attached, typed as text/html, only when it is non-blank; otherwise
		// the item has no description.
		Description itemDescr = new Description();
		if (!StringUtils.isBlank(itemDescription)) {
			itemDescr.setType("text/html");
			itemDescr.setValue(itemDescription);
			item.setDescription(itemDescr);
		}

		Date date = genDate(ITEM_PUBLISH_DATE, dataByName);
		item.setPubDate(date);
		
		// The channel's item list is created on first use if ROME returns none, and each row
		// appends one item in arrival order.
		List<Item> items = _channel.getItems();
		if (items == null) {
			items = Lists.newArrayList();
		    _channel.setItems(items);
		}
		items.add(item);
		
        //increase processed rows count
        Integer rows = (Integer)_statinfoFile.getData("processed_rows");
        _statinfoFile.setData("processed_rows", new Integer(rows.intValue() + 1));
		
        
	}

	/**
	 * Resolves a date field in this order. A field without a capture gives the current time when
	 * its mask is <current> in any case, and null otherwise. Next comes the context variable named
	 * after the capture, if it exists, and last the row datum for this field. The mask serves as
	 * the SimpleDateFormat pattern for text values.
	 */
	private Date genDate(String fieldName, Map<String, IData> dataByName) {
		
		RSSDataSourceField field = (RSSDataSourceField)getFieldByName(fieldName);
		
		if (field.getCapture() == null) {
			if ("<current>".equalsIgnoreCase(field.getMask())) {
				return new Date();
			} else {
				return null;
			}
		}
		Var var = context.getVar(field.getCapture().getName());
		// Date and DateData values are used directly. TextData or String values are parsed with
		// the mask, and blank text returns null without looking at the row data.
		if (var != null) {
			//try to take date from var value
            if(var.getValue() instanceof Date) {
                return (Date) var.getValue();
            }
            if(var.getValue() instanceof DateData) {
	            return new Date(((DateData)var.getValue()).getDate());
            }
            //try to take THE STRING value of variable
            String text = "";
            if(var.getValue() instanceof TextData) {
            	text = ((TextData)var.getValue()).getText();
            }
            if(var.getValue() instanceof String) {
            	text = (String) var.getValue();
            }
            if (StringUtils.isBlank(text)) {
            	return null;
            }
            
            SimpleDateFormat formatter = new SimpleDateFormat(field.getMask());
            try {
				return  formatter.parse(text);
			} catch (ParseException e) {
				e.printStackTrace();
				getAgentContext().logError("Invalid date of " + fieldName + ": " + e.getLocalizedMessage());
			}
		}		
		// dataByName is null when called from open, so only the capture variable can supply a
		// channel date. A TextData value that does not match the mask is logged and gives null,
		// and any other data type gives null.
		IData data = dataByName == null ? null : dataByName.get(fieldName);
		if (data != null) {
			if (data instanceof DateData) {
				return new Date(((DateData)data).getDate());
			} else if (data instanceof TextData) {
				SimpleDateFormat formatter = new SimpleDateFormat(field.getMask());
	            try {
					return  formatter.parse(((TextData) data).getText());
				} catch (ParseException e) {
					e.printStackTrace();
					getAgentContext().logError("Invalid date of " + fieldName + ": " + e.getLocalizedMessage());
					return null;
				}
			}
		}
		
		return null;
		
	}


	/**
	 * Expands the field's mask with the agent's variables, with the name var bound to this field's
	 * own captured text; a field that is not found gives an empty string.
	 */
	private String gen(final String propName, final Map<String, IData> dataByName) {
		RSSDataSourceField field = (RSSDataSourceField)getFieldByName(propName);
		if (field ==  null) {
			return "";
		}

		return MaskNameGenerator.generate(field.getMask(), new VariableSetDecorator(context.getAgentContext().getVariableSet()) {
			@Override
			public IVariable find(String name) {
	        	// var resolves to empty text when there is no row data, no datum for this field,
	        	// or a datum that is not TextData, so the default mask ${var} draws on the
	        	// captured text in fill and on empty text in open.
	        	if ("var".equalsIgnoreCase(name)) {
					IData data = dataByName == null ? null : dataByName.get(propName);
					if (data == null || !(data instanceof TextData)) {
						return new StaticVariable(name, "");
					}
					return new StaticVariable(name, ((TextData)data).getText());
				} else {
					// Any other name is looked up in the agent's variable set through the
					// decorator.
					return super.find(name);
				}
			}
		});
	}
	
	
	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public String getRssType() {
		return rssType;
	}

	public void setRssType(String rssType) {
		this.rssType = rssType;
	}
	
	
	
}
