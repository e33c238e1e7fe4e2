package modelobjects.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import modelobjects.util.swing.FormPanel;
import modelobjects.util.swing.FullFileAdapterChooser;

/**
 * Property editor for file-valued properties.
 * <p>The model value object used with this property editor can be either a single 
 * {@link modelobjects.util.FileAdapter}, an array of such objects (when the chooser has
 * multi-selection enabled), or a string value that holds either a file name or multiple
 * file names separated by ';'.
 * File navigation and selection is supported through a {@link FileAdapterChooser}.</p>
 * 
 * @see FileAdapter
 * @see FileAdapterChooser
 * @see DefaultFileAdapterFactory
 */
public class FileAdapterPropertyEditor extends PropertyEditorSupport
{
  // -----------------------------------------------------------------------
  /**
   * Creates the editor with the given chooser and GUI button labels.
   * 
   * @param chooser The specific instance of FileAdapterChooser to use with the GUI.
   * @param removeOrClearButtonLabel  The label to display on the "Remove"/"Clear" button on the GUI.
   * @param browseButtonLabel  The label to display on the "Browse  ..." button on the GUI.
   */
  public FileAdapterPropertyEditor(final FileAdapterChooser chooser, 
                                   final String    removeOrClearButtonLabel, 
                                   final String    browseButtonLabel)
  {
    // Whether the GUI shows a text field or a list is fixed here by the chooser's multi-selection
    // setting. Changing that setting on the chooser later does not rebuild the component.
    editor = new EditorComponent(chooser, removeOrClearButtonLabel, browseButtonLabel);
  } // end of FileAdapterPropertyEditor(FileAdapterChooser,String,String)

  /**
   * The default constructor supplies a default FileAdapterChooser, created by
   * the factory method in this class, and default GUI button labels.
   */
  public FileAdapterPropertyEditor() 
  {
    this(makeDefaultFileAdapterChooser(), "Clear", "Browse...");
  } // end of FileAdapterPropertyEditor()

  // -----------------------------------------------------------------------
  private boolean allowNavigation;

  /**
   * When true, getValue() returns the text form of the value even if the
   * model value was not set as a string.
   */
  private boolean returnValueAsString;
  /**
   * Lets you use get/set method pairs to control whether the getValue()
   * method will return string vs. FileAdapter instances.
   */
  public boolean getReturnValueAsString() { return returnValueAsString; }
  /**
   * Lets you use get/set method pairs to control whether the getValue()
   * method will return string vs. FileAdapter instances.
   * @param val Boolean: true means return values as strings, false means not.
   */
  public void setReturnValueAsString(boolean val) { returnValueAsString = val; }

  // -----------------------------------------------------------------------
  /**
   * The EditorComponent instance that is the GUI for this property editor.
   */
  private EditorComponent editor;

  /**
   * @return The FileAdapterChooser used by the GUI.
   */
  public FileAdapterChooser getFileAdapterChooser()
  {
    return editor.getFileAdapterChooser();
  }

  // -----------------------------------------------------------------------
  /**
   * Per the abstract method super-class, this returns true, indicating that
   * this particular editor has a GUI.
   * @return Boolean, true to indicate the class has a GUI.
   */
  public boolean supportsCustomEditor()
  {
    return true;
  }

  /**
   * Per the abstract method super-class, return the GUI component.
   * @return Component that is the GUI.
   */
  public Component getCustomEditor()
  {
    return editor;
  }

  /**
   * Property value setter method. The underlying GUI instance interprets
   * the provided value object.
   * @param val Object that represents the property.
   */
  public void setValue(Object val)
  {
    editor.setValue(val);
  }

  /**
   * Property value getter method.
   * @return Object that represents the property -- as a string, if the
   * model value was set as a string or returnValueAsString is set.
   */
  public Object getValue()
  {
    return editor.getValue();
  }
  
  /**
   * Returns the selected file path(s); multiple paths are separated by ';'.
   * @return The property object, as a string.
   */
  public String getAsText() 
  {
    return editor.getAsText();
  }
  
  /**
   * @see #getAsText()
   * @param stringValue The string value to convert to FileAdapter
   * instances, and set as the current selections.
   */
  public void setAsText(String stringValue)
  {
    editor.setAsText(stringValue);
  }
  
  // -----------------------------------------------------------------------
  /**
   * Tells whether the GUI provides file navigation facilities.
   * @return True means navigation is allowed.
   */
  public boolean isNavigationAllowed()
  {
    return editor.isNavigationAllowed();
  }
  
  /**
   * Lets you control whether the GUI provides file navigation facilities.
   * @param allowed True means allow navigation, else no.
   */
  public void setNavigationAllowed(boolean allowed)
  {
    editor.setNavigationAllowed(allowed);
  }

  // -----------------------------------------------------------------------
  /**
   * This utility static method creates the default FileAdapterChooser,
   * rooted at the file system's root, which is configured to let you select
   * single files at a time.
   * @return The default file adapter chooser.
   */
  static FileAdapterChooser makeDefaultFileAdapterChooser()
  {
      // Both the root and the starting location are the file system's root. Only single files can
      // be selected, and directories cannot.
      DefaultFileAdapterFactory factory = new DefaultFileAdapterFactory();
      FileAdapter root = factory.getRootDirectory();
      FileAdapterChooser chooser = new FullFileAdapterChooser(root, root, factory);
      chooser.setFileSelectionEnabled(true);
      chooser.setDirectorySelectionEnabled(false);
      chooser.setMultiSelectionEnabled(false);
      return chooser;
  }

  /**
   * Notifies listeners that the edited value has changed.
   */
  void stateChanged()
  {
    // Fires the property-change notification from PropertyEditorSupport for listeners registered
    // on this editor.
    firePropertyChange();
  }

  // -----------------------------------------------------------------------
  /**
   * This private class implements the GUI for this class: a text field
   * (single selection) or a list (multi selection), a browse button, a
   * remove/clear button and, for multi selection, move up/down buttons.
   */
  private class EditorComponent extends FormPanel 
                                implements ActionListener, ListSelectionListener
  {
    private FileAdapterChooser fileChooser;
    
    private JTextComponent fileNameField;
    private JList fileNamesList;
    private JButton launchButton;
    private JButton removeOrClearButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    
    private FileAdapter file;
    private FileAdapter[] files;
    
    private Border activeButtonBorder;
    private Border inactiveButtonBorder;
    
    private boolean modelIsString;
    
    
    EditorComponent(FileAdapterChooser fileChooser, String removeButtonLabel, String browseButtonLabel)
    {
      super(3);
      
      this.fileChooser = fileChooser;
      
      // Borders must exist before the move up/down buttons are created, because those buttons
      // start with the inactive border.
      createButtonBorders();
      setItemInsets(new Insets(0,0,0,2));
      // Exactly one of fileNamesList and fileNameField is created. Every later use of either one
      // must follow the same multi-selection test or check for null.
      if (fileChooser.isMultiSelectionEnabled())
      {
        fileNamesList = new MultiFileJList();
        fileNamesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fileNamesList.setModel(new DefaultListModel());
        fileNamesList.setVisibleRowCount(4);
        fileNamesList.setFont(new Font("MonoSpaced", Font.PLAIN, 12));
        fileNamesList.addListSelectionListener(this);
        addElement(new JScrollPane(fileNamesList),0,true,true);
      }
      else
      {
        fileNameField = new JTextField(32);
        fileNameField.setEditable(false);
        fileNameField.setBackground(UIManager.getColor("control"));
        fileNameField.setFont(new Font("MonoSpaced", Font.PLAIN, 12));
        addElement(fileNameField,0,true,true);
      }

      // Column 0 holds the field or list. The optional up/down panel, then browse, then
      // remove/clear take the next columns in order.
      int col = 1;
      if (fileChooser.isMultiSelectionEnabled())
      {
        moveUpButton = new JButton(getIcon("Up16.gif"));
        moveDownButton = new JButton(getIcon("Down16.gif"));
        moveUpButton.setBorder(inactiveButtonBorder);
        moveDownButton.setBorder(inactiveButtonBorder);
        moveUpButton.setMargin(new Insets(0,0,0,0));
        moveDownButton.setMargin(new Insets(0,0,0,0));
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        moveUpButton.addActionListener(this);
        moveDownButton.addActionListener(this);
        JPanel upDownPanel = new JPanel();
        upDownPanel.setLayout(new BorderLayout(2,2));
        upDownPanel.add(moveUpButton, BorderLayout.NORTH);
        upDownPanel.add(moveDownButton, BorderLayout.SOUTH);
        
        setItemInsets(new Insets(0,2,0,2));
        addElement(upDownPanel,col++,false,false);
      }
      
      launchButton = new JButton(browseButtonLabel);
      setItemInsets(new Insets(0,2,0,2));
      addElement(launchButton,col++,false,false);

      removeOrClearButton = new JButton(removeButtonLabel);
      setItemInsets(new Insets(0,2,0,0));
      addElement(removeOrClearButton,col++,false,false);
      
      removeOrClearButton.addActionListener(this);
      launchButton.addActionListener(this);
    } // end of EditorComponent(FileAdapterChooser,String,String)
    
    void createButtonBorders()
    {
      activeButtonBorder = UIManager.getBorder("Button.border");
      JButton btn = new JButton();
      btn.setMargin(new Insets(0,0,0,0));
      btn.setBorder(activeButtonBorder);
      Insets abi = activeButtonBorder.getBorderInsets(btn);
      // The inner empty border is one pixel smaller on each side than the active border's insets.
      // This makes up for the one-pixel gray line, so a button keeps its size when its border is
      // swapped. With insets of 3, that is a 1 px line plus a 2 px empty border.
      inactiveButtonBorder = 
          BorderFactory.createCompoundBorder(
              BorderFactory.createLineBorder(Color.gray),
              BorderFactory.createEmptyBorder(abi.top-1, abi.left-1, abi.bottom-1, abi.right-1)
          );
    } // end of createButtonBorders()
    
    Icon getIcon(String path)
    {
      // The resource is looked up relative to this class. A missing image gives a null icon, so
      // the button shows no picture.
      URL imageURL = getClass().getResource(path);
      return (imageURL == null) ? null : new ImageIcon(imageURL);
    } // end of getIcon(String)
    
    public void setValue(Object obj) 
    { 
      // Strings go through setAsText, which calls setValue again with a FileAdapter or an array.
      // In multi-selection mode, any value that is not a String must be a FileAdapter[] or null,
      // or the cast fails.
      if (obj instanceof String)
      {
        setAsText((String) obj);
      }
      else if (fileChooser.isMultiSelectionEnabled())
      {
        setMultiFiles((FileAdapter[]) obj); 
      }
      else
      {
        setSingleFile((FileAdapter) obj);
      }
      // This must come after the branch. The nested setValue call made by setAsText sets the flag
      // to false, and this line restores it to true for string input.
      modelIsString = (obj instanceof String);
    }
    
    /**
     * Only valid in single-selection mode, since fileNameField is null otherwise.
     */
    void setSingleFile(FileAdapter file)
    {
      this.file = file;
      files = null;
      if (file != null && file.getParent() != null)
      {
        fileChooser.setCurrentDirectory(file.getParent());
      }
      fileChooser.setSelectedFile(file);
      fileNameField.setText(file == null ? "" : file.getPath());
    } // end of setSingleFile(FileAdapter)

    void setMultiFiles(FileAdapter[] files) 
    { 
      setMultiFiles(files, true);
    } // end of setMultiFiles(FileAdapter[]) 
    
    void addMultiFiles(FileAdapter[] files) 
    { 
      setMultiFiles(files, false);
    } // end of addMultiFiles(FileAdapter[]) 
    
    /**
     * Replace mode takes newFiles as is. Add mode appends only the new files not already present,
     * judged by equals, and keeps the existing order. For example, [a,b] plus [b,c] gives [a,b,c].
     * Adding null to an existing selection leaves it unchanged.
     */
    void setMultiFiles(FileAdapter[] newFiles, boolean replaceCurrentValues) 
    { 
      file = null;
      if (replaceCurrentValues)
      {
        files = newFiles;
      }
      else if (files == null)
      {
        files = newFiles;
      }
      else if (files != null && newFiles != null)
      {
        ArrayList collector = new ArrayList();
        int n = files.length;
        for (int i = 0; i < n; ++i)
          collector.add(files[i]);
        n = newFiles.length;
        for (int i = 0; i < n; ++i)
          if (!collector.contains(newFiles[i]))
            collector.add(newFiles[i]);
        files = new FileAdapter[collector.size()];
        collector.toArray(files);
      }
      int numFiles = files == null ? 0 : files.length;
      // The chooser opens in the parent directory of the first file. If the first file has no
      // parent, the current directory is left as it was.
      if (numFiles > 0 && files[0].getParent() != null)
      {
        fileChooser.setCurrentDirectory(files[0].getParent());
      }
      fileChooser.setSelectedFiles(files);
      // The list model is rebuilt from the files array, so list row i always shows files[i]. The
      // move and remove handlers depend on that match.
      DefaultListModel listModel = (DefaultListModel) fileNamesList.getModel();
      listModel.clear();
      for (int i = 0; i < numFiles; ++i)
        listModel.addElement(files[i].getPath());
    } // end of setMultiFiles(FileAdapter[],boolean) 
    
    public Object getValue() 
    { 
      // A value set as text is returned as text, in the same ';'-joined form as getAsText.
      if (modelIsString || returnValueAsString)
      {
        return getAsText();
      }
      
      if (fileChooser.isMultiSelectionEnabled())
      {
        return files;
      }
      return file;
    }
    
    public String getAsText() 
    {
      if (fileChooser.isMultiSelectionEnabled())
      {
        DefaultListModel listModel = (DefaultListModel) fileNamesList.getModel();
        StringBuffer buf = new StringBuffer();
        int n = listModel.getSize();
        // Paths are joined with ';' and no trailing separator, so ["a","b"] gives "a;b" and an
        // empty list gives "".
        for (int i = 0; i < n; ++i)
        {
          if (i > 0) buf.append(";");
          buf.append((String) listModel.getElementAt(i));
        }
        return buf.toString();
      }
      else
      {
        return fileNameField.getText();
      }
    }

    public void setAsText(String stringValue)    
    {
      // A null or empty string clears the selection.
      if (stringValue != null && !stringValue.equals(""))
      {
        if (fileChooser.isMultiSelectionEnabled())
        {
          setValue(mapStringToFiles(stringValue));
        }
        else
        {
          setValue(fileChooser.getFileByAbsolutePath(stringValue));
        }
      }
      else
      {
        setValue(null);
      }
      // Set last, because the nested setValue call leaves the flag false.
      modelIsString = true;
    }
    
    public void actionPerformed(ActionEvent event) 
    {
      Object source = event.getSource();
      
      if (source == removeOrClearButton)
      {
        if (fileChooser.isMultiSelectionEnabled())
        {
          int[] selection = fileNamesList.getSelectedIndices();
          if (selection != null && selection.length > 0)
          {
            ArrayList remainsList = new ArrayList();
            int n = files.length;
            for (int i = 0; i < n; ++i)
            {  remainsList.add(files[i]); }
            // Indices are removed from highest to lowest, so each removal leaves the lower indices
            // still valid. With selection [1,3], row 3 is removed before row 1. The list of
            // selected indices is in ascending order.
            for (int i = selection.length-1; i >= 0; --i)
            {  remainsList.remove(selection[i]); }
            FileAdapter[] remainsArray = new FileAdapter[remainsList.size()];
            remainsList.toArray(remainsArray);
            // Passing an array through setValue also sets modelIsString to false.
            setValue(remainsArray);

            FileAdapterPropertyEditor.this.stateChanged();
          }
        }
        else if (file != null)
        {
          setValue(null);
          FileAdapterPropertyEditor.this.stateChanged();
        }
      }
      else if (source == launchButton)
      {
        // Nothing changes and no event fires when the dialog is cancelled.
        if (fileChooser.getSelectionFromDialog(this,"Select File(s)"))
        {
          if (fileChooser.isMultiSelectionEnabled())
          {
            // Files picked in the dialog are added to the current list rather than replacing it.
            addMultiFiles(fileChooser.getSelectedFiles());
          }
          else
          {
            setSingleFile(fileChooser.getSelectedFile());
          }
          FileAdapterPropertyEditor.this.stateChanged();
        }
      }
      else if (source == moveUpButton)
      {
        DefaultListModel listModel = (DefaultListModel) fileNamesList.getModel();
        int index = fileNamesList.getSelectedIndex();
        // The list model and the files array are swapped together, to keep row i matched to
        // files[i].
        if (index > 0)
        {
          Object a = listModel.getElementAt(index-1);
          Object b = listModel.getElementAt(index);
          listModel.setElementAt(b, index-1);
          listModel.setElementAt(a, index);
          FileAdapter temp = files[index-1];
          files[index-1] = files[index];
          files[index] = temp;
          // Re-selecting the moved row lets repeated clicks keep moving the same file. It also
          // fires valueChanged, which updates the button states.
          fileNamesList.setSelectedIndex(index-1);
          fileNamesList.ensureIndexIsVisible(index-1);
          FileAdapterPropertyEditor.this.stateChanged();
        }
      }
      else if (source == moveDownButton)
      {
        DefaultListModel listModel = (DefaultListModel) fileNamesList.getModel();
        int index = fileNamesList.getSelectedIndex();
        int size = listModel.getSize();
        // An index of -1 (no selection) or the last row makes this a no-op.
        if (index >= 0 && index < size-1)
        {
          Object a = listModel.getElementAt(index);
          Object b = listModel.getElementAt(index + 1);
          listModel.setElementAt(b, index);
          listModel.setElementAt(a, index+1);
          FileAdapter temp = files[index];
          files[index] = files[index+1];
          files[index+1] = temp;
          fileNamesList.setSelectedIndex(index+1);
          fileNamesList.ensureIndexIsVisible(index+1);
          FileAdapterPropertyEditor.this.stateChanged();
        }
      }
    } // end of actionPerformed(ActionEvent)
    
    public void valueChanged(ListSelectionEvent evt) 
    {
      int index = fileNamesList.getSelectedIndex();
      int size = fileNamesList.getModel().getSize();
      // Up is enabled only when a row above exists. Down is enabled only when a row below exists.
      // With no selection, index -1 disables both.
      boolean doUp = index > 0;
      boolean doDown = index >= 0 && index < size-1;
      moveUpButton.setEnabled(doUp);
      moveDownButton.setEnabled(doDown);
      moveUpButton.setBorder(doUp ? activeButtonBorder : inactiveButtonBorder);
      moveDownButton.setBorder(doDown ? activeButtonBorder : inactiveButtonBorder);
    } // end of valueChanged(ListSelectionEvent)
    
    public FileAdapterChooser getFileAdapterChooser()
    {
      return fileChooser;
    } // end of getFileAdapterChooser()
    
    public void setEnabled(boolean enabled)
    {
      super.setEnabled(enabled);
      launchButton.setEnabled(enabled);
      removeOrClearButton.setEnabled(enabled);
      // The field, the list and the move buttons exist only in one mode, so each is checked for
      // null.
      if (fileNameField != null) fileNameField.setEnabled(enabled);
      if (fileNamesList != null) fileNamesList.setEnabled(enabled);
      if (moveUpButton != null) moveUpButton.setEnabled(enabled);
      if (moveDownButton != null) moveDownButton.setEnabled(enabled);
    } // end of setEnabled(boolean)
    
    public void setToolTipText(String val)
    {
      super.setToolTipText(val);
      if (fileNameField != null) fileNameField.setToolTipText(val);
      if (fileNamesList != null) fileNamesList.setToolTipText(val);
    } // end of setToolTipText(String)

    FileAdapter[] mapStringToFiles(String stringValue)
    {
      // StringTokenizer skips empty tokens, so "a;;b" yields two files. Because the array length
      // comes from countTokens, every slot is filled.
      StringTokenizer splitter = new StringTokenizer(stringValue,";");
      int numFiles = splitter.countTokens();
      FileAdapter[] result = new FileAdapter[numFiles];
      for (int i = 0; i < numFiles && splitter.hasMoreTokens(); ++i)
      {
        String path = splitter.nextToken();
        result[i] = fileChooser.getFileByAbsolutePath(path);
      }
      return result;
    } // end of mapStringToFiles(String)

    public boolean isNavigationAllowed()
    {
      return fileChooser.isNavigationAllowed();
    }
    
    public void setNavigationAllowed(boolean allowed)
    {
      fileChooser.setNavigationAllowed(allowed);
    }
  } // end of inner class EditorComponent

  /**
   * List that keeps its preferred, minimum and viewport widths at 300 pixels or more.
   */
  private static class MultiFileJList extends JList
  {
      public Dimension getPreferredSize()
      {
          // A 300-pixel floor keeps short paths from shrinking the list into a narrow column.
          Dimension sz = super.getPreferredSize();
          return new Dimension(Math.max(sz.width,300),
            sz.height);
      }
      public Dimension getMinimumSize()
      {
          Dimension sz = super.getMinimumSize();
          return new Dimension(Math.max(sz.width,300),
            sz.height);
      }
      
      public Dimension getPreferredScrollableViewportSize()
      {
          Dimension sz = super.getPreferredScrollableViewportSize();
          return new Dimension(Math.max(sz.width,300),
            sz.height);
      }
      
  } // end of inner class MultiFileJList

} // end of class FileAdapterPropertyEditor
