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
import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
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

/**
 A PropertyEditor that supports editing of properties which specify a file or group of files.
 The mode of the editor (single/multiple) depends on whether multi-select has been 
 enabled for the supplied JFileChooser. The value is of type File (single file) or 
 File[] (one or more files), or a String when the value was set as text or 
 getReturnValueAsString() is true.
*/
public class FilePropertyEditor extends PropertyEditorSupport
{
   /**
    * All state (current value, selection mode, whether the value is text) lives in the component;
    * this class only forwards PropertyEditor calls to it.
    */
   private EditorComponent editor;
   private boolean returnValueAsString;


   /*----------------------------------------------------------------------------------
    * Constructors
    * --------------------------------------------------------------------------------*/
   /**
    Creates an editor using the default file chooser, ready to browse only files and 
    not directories, with select multiple disabled.
   */
   public FilePropertyEditor()
   {
      // Files only and single selection, so the component is built with a text field rather than a
      // list.
      this(makeDefaultJFileChooser(), "Clear", "Browse...");
   }


   /**
    * The component's layout is chosen from the chooser's multi-select flag at this point. Changing
    * that flag afterwards leaves the widgets of the other mode null.
    */
   public FilePropertyEditor(JFileChooser fileChooser, String clearButtonLabel, String browseButtonLabel)
   {
      editor = new EditorComponent(fileChooser, clearButtonLabel, browseButtonLabel);
   }


   public JFileChooser getJFileChooser() { return editor.getJFileChooser(); }


   /*--------------------------------------------------------------------------------
    * xxxReturnValueAsString     PropertyEditor exposes both a getValue() and a getAsText(). 
    * ------------------------------------------------------------------------------*/
   /**
    Controls whether the editor's value should be returned as a String or a Object when 
    no overriding default has been set with setValue(). 
    <p/>
    An overriding default is set when setValue() is given a Object, even if that Object is null. 
    When setValue() is given a String, this editor will return the value as a String, regardless 
    of the value of this property.  
    <p/>
    Defaults to false.
    @see #setValue
   */
   public boolean getReturnValueAsString() { return returnValueAsString; }
   public void setReturnValueAsString(boolean returnValueAsString) { this.returnValueAsString = returnValueAsString; }

   /*--------------------------------------------------------------------------------
    * Implementation of PropertyEditor
    * ------------------------------------------------------------------------------*/
   /**
     This editor provides a custom editor for editing the property.
   */
   public boolean supportsCustomEditor()
   {
      return true;
   }

   /**
     Returns the component used to edit this property.
   */
   public Component getCustomEditor()
   {
      return editor;
   }

   /**
    Sets the value of this property.
    <p/>
    A String is parsed as by setAsText(). Otherwise the value should be a File
    in single-selection mode or a File array in multi-selection mode.
    @param value a String, or a File or File array depending on the selection mode. 
    @see #getReturnValueAsString
    @see #getAsText
   */
   public void setValue(Object value)
   {
      editor.setValue(value);
   }

   /**
    Returns the value of this property.
    <p/>
    In single-selection mode the returned object is a File, in multi-selection
    mode a File[], unless the value was last set via setValue(String) or setAsText(),
    or getReturnValueAsString() is true. In those cases a String is returned.
    @see #getAsText
   */
   public Object getValue()
   {
      return editor.getValue();
   }

   /**
    Returns the value of this property as a String.
    In the case of a multi-file selection, the individual paths are 
    separated by semicolons (';') with no spaces between them.
    @return the property value as a String.
   */
   public String getAsText()
   {
      return editor.getAsText();
   }

   /**
    Sets the value of this property as a String.
    For multiple-selection editors, individual paths are expected to be 
    separated by semicolons (';'). A null or empty string clears the value.
    @param stringValue the string property values.
   */
   public void setAsText(String stringValue)
   {
      editor.setAsText(stringValue);
   }


   /*--------------------------------------------------------------------------------
    * Private Implementation
    * ------------------------------------------------------------------------------*/
   static JFileChooser makeDefaultJFileChooser()
   {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setMultiSelectionEnabled(false);

      return fileChooser;
   }


   /**
    * Called only after user actions (clear, browse, reorder), never by setValue or setAsText.
    * PropertyEditorSupport fires this event with null old and new values, so listeners must call
    * getValue().
    */
   void stateChanged() { firePropertyChange(); }


   /**
    * The path view sits in column 0. In multi-select mode an up/down panel follows, then the
    * Browse and Clear buttons, with columns counted up from 1.
    */
   private class EditorComponent extends FormPanel implements ActionListener, ListSelectionListener
   {
      private JFileChooser fileChooser;

      private JTextComponent fileNameField;
      private JList fileNamesList;
      private JButton launchButton, clearButton, moveUpButton, moveDownButton;

      /**
       * At most one of file and files is set; setSingleFile and setMultiFiles each null the other.
       */
      private File file; // for single file selection
      private File[] files; // for multi-file selection
      private Border activeButtonBorder, inactiveButtonBorder;
      /**
       * True when the value last arrived as a String, which makes getValue return text.
       */
      private boolean modelIsString;


      EditorComponent(JFileChooser fileChooser, String clearButtonLabel, String browseButtonLabel)
      {
         super(3);
         this.fileChooser = fileChooser;
         // Must come before the move buttons are built, since they start with
         // inactiveButtonBorder.
         createButtonBorders();

         setItemInsets(new Insets(0, 0, 0, 2));
         if (fileChooser.isMultiSelectionEnabled())
         {
            fileNamesList = new MultiFileJList();
            fileNamesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            fileNamesList.setModel(new DefaultListModel());
            fileNamesList.setVisibleRowCount(4);
            fileNamesList.setFont(new Font("MonoSpaced", Font.PLAIN, 12));
            fileNamesList.addListSelectionListener(this);
            addElement(new JScrollPane(fileNamesList), 0, true, true);
         }
         else
         {
            fileNameField = new JTextField(32);
            fileNameField.setEditable(false);
            fileNameField.setBackground(UIManager.getColor("control"));
            fileNameField.setFont(new Font("MonoSpaced", Font.PLAIN, 12));

            addElement(fileNameField, 0, true, true);
         }

         int col = 1;
         if (fileChooser.isMultiSelectionEnabled())
         {
            moveUpButton = new JButton(getIcon("Up16.gif"));
            moveDownButton = new JButton(getIcon("Down16.gif"));

            moveUpButton.setBorder(inactiveButtonBorder);
            moveDownButton.setBorder(inactiveButtonBorder);
            moveUpButton.setMargin(new Insets(0, 0, 0, 0));
            moveDownButton.setMargin(new Insets(0, 0, 0, 0));

            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            moveUpButton.addActionListener(this);
            moveDownButton.addActionListener(this);
            JPanel upDownPanel = new JPanel();
            upDownPanel.setLayout(new BorderLayout(2, 2));
            upDownPanel.add(moveUpButton, BorderLayout.NORTH);
            upDownPanel.add(moveDownButton, BorderLayout.SOUTH);
            setItemInsets(new Insets(0, 2, 0, 2));
            addElement(upDownPanel, col++, false, false);
         }

         launchButton = new JButton(browseButtonLabel);
         setItemInsets(new Insets(0, 2, 0, 2));
         addElement(launchButton, col++, false, false);

         clearButton = new JButton(clearButtonLabel);
         setItemInsets(new Insets(0, 2, 0, 0));
         addElement(clearButton, col++, false, false);
         clearButton.addActionListener(this);
         launchButton.addActionListener(this);
      }

         void createButtonBorders()
         {
            activeButtonBorder = UIManager.getBorder("Button.border");

            JButton btn = new JButton();
            btn.setMargin(new Insets(0, 0, 0, 0));
            btn.setBorder(activeButtonBorder);
            // These are the insets of the active border on a zero-margin button. If they are 3 on
            // each side, the inactive border is a 1px line plus 2px of padding. Both borders then
            // have the same outer size, so swapping them does not shift the layout.
            Insets abi = activeButtonBorder.getBorderInsets(btn);

            // gray line plus padding, sized to match the insets of the active border
            inactiveButtonBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
                                                      BorderFactory.createEmptyBorder(abi.top - 1, abi.left - 1, abi.bottom - 1, abi.right - 1));
         }

      Icon getIcon(String path)
      {
         URL imageURL = getClass().getResource(path);
         // A missing image resource gives a null icon, and the button then shows no image.
         return imageURL == null ? null : new ImageIcon(imageURL);
      }



      public void setValue(Object obj)
      {
         if (obj instanceof String)
            setAsText((String)obj);
         else if (fileChooser.isMultiSelectionEnabled())
            setMultiFiles((File[])obj);
         else
            setSingleFile((File)obj);

         // Must follow the branch: setAsText calls back into setValue with a File or File[], which
         // sets this flag to false.
         modelIsString = obj instanceof String;
      }

      void setSingleFile(File file)
      {
         this.file = file;
         files = null;
         // A bare name such as "a.txt" has no parent, so the chooser keeps its current directory.
         if (file != null && file.getParentFile() != null)
            fileChooser.setCurrentDirectory(file.getParentFile());

         fileChooser.setSelectedFile(file);
         fileNameField.setText(file == null ? "" : file.getPath());
      }

      void setMultiFiles(File[] files)
      {
         // make sure we do the array and list in tandem
         this.files = files;
         // The array is stored by reference; the move buttons swap the elements of a copy, so the
         // caller's array and earlier getValue results keep their order.
         file = null;
         int numFiles = files == null ? 0 : files.length;
         // Only the first file decides the chooser's starting directory.
         if (numFiles > 0 && files[0].getParentFile() != null)
            fileChooser.setCurrentDirectory(files[0].getParentFile());

         fileChooser.setSelectedFiles(files);
         DefaultListModel listModel = (DefaultListModel) fileNamesList.getModel();
         listModel.clear();
         for (int i = 0; i < numFiles; i++)
            listModel.addElement(files[i].getPath());
      }

      public Object getValue()
      {
         // Either flag gives text. getReturnValueAsString only matters when the value was not set
         // as a String.
         if (modelIsString || returnValueAsString)
            return getAsText();
         else if (fileChooser.isMultiSelectionEnabled())
            return files;
         else
            return file;
      }

      public String getAsText()
      {
         // The text is rebuilt from the list, not from the array. For example, entries "a" and "b"
         // give "a;b", and an empty list gives "".
         if (fileChooser.isMultiSelectionEnabled())
         {
            DefaultListModel listModel = (DefaultListModel) fileNamesList.getModel();
            StringBuffer buf = new StringBuffer();
            for (int i = 0, n = listModel.getSize(); i < n; i++)
            {
               if (i > 0) buf.append(";");
               buf.append((String) listModel.getElementAt(i));
            }
            return buf.toString();
         }
         else
            return fileNameField.getText();

      }

      public void setAsText(String stringValue)
      {
         // Null or "" goes through setValue(null), which clears the value and resets the flag,
         // before the flag is set again below.
         if ((stringValue == null) || (stringValue.equals("")))
            setValue(null);
         else if (fileChooser.isMultiSelectionEnabled())
            setValue(mapStringToFiles(stringValue));
         else
            setValue(fileChooser.getFileSystemView().createFileObject(stringValue));

         // Set after the nested setValue, which left it false.
         modelIsString = true;
      }


      /*--------------------------------------------------------------------------------
       * ActionListener Implementation
       * ------------------------------------------------------------------------------*/
      public void actionPerformed(ActionEvent event)
      {
         Object source = event.getSource();
         if (source == clearButton)
         {
            // Clearing an already empty editor fires no event. setValue(null) also resets the text
            // flag.
            if (file != null || files != null)
            {
               setValue(null);
               stateChanged();
            }
         }
         else if (source == launchButton)
         {
            // Blocks until the dialog closes. Cancel leaves the value unchanged and fires nothing.
            // The text flag is left as it was, so a value first set as text is still returned as
            // text.
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
               if (fileChooser.isMultiSelectionEnabled())
                  setMultiFiles(fileChooser.getSelectedFiles());
               else
                  setSingleFile(fileChooser.getSelectedFile());
               stateChanged();
            }
         }
         else if (source == moveUpButton) // only exists for multiselect
         {
            DefaultListModel listModel = (DefaultListModel) fileNamesList.getModel();
            int index = fileNamesList.getSelectedIndex();
            // Index is -1 with no selection and 0 for the top row; neither can move up.
            if (index > 0)
            {
               Object above = listModel.getElementAt(index - 1);
               Object selected = listModel.getElementAt(index);
               listModel.setElementAt(selected, index - 1); // overwrite the above with selected
               listModel.setElementAt(above, index); // overwrite the selected with above
               // The array is swapped along with the list, so getValue order matches the displayed
               // order.
               files = files.clone();
               File temp = files[index - 1];
               files[index - 1] = files[index];
               files[index] = temp;
               fileNamesList.setSelectedIndex(index - 1);
               fileNamesList.ensureIndexIsVisible(index - 1);
               stateChanged();
            }

         }
         else if (source == moveDownButton) // only exists for multiselect
         {
            DefaultListModel listModel = (DefaultListModel) fileNamesList.getModel();
            int index = fileNamesList.getSelectedIndex();
            int size = listModel.getSize();
            // Index -1 (nothing selected) and the last row cannot move down.
            if (index >= 0 && index < size - 1)
            {
               Object selected = listModel.getElementAt(index);
               Object below = listModel.getElementAt(index + 1);
               listModel.setElementAt(below, index); // overwrite the selected with below
               listModel.setElementAt(selected, index + 1); // overwrite the below with selected
               files = files.clone();
               File temp = files[index];
               files[index] = files[index + 1];
               files[index + 1] = temp;
               fileNamesList.setSelectedIndex(index + 1);
               fileNamesList.ensureIndexIsVisible(index + 1);
               stateChanged();
            }
         }
      }

      /*--------------------------------------------------------------------------------
       * ListSelectionListener Implementation
       * ------------------------------------------------------------------------------*/
      public void valueChanged(ListSelectionEvent event)
      {
         int index = fileNamesList.getSelectedIndex();
         int size = fileNamesList.getModel().getSize();
         // Up needs a row above the selection, down needs a row below. The border swap makes a
         // disabled button look flat.
         boolean doUp = index > 0;
         boolean doDown = index >= 0 && index < size-1;
         moveUpButton.setEnabled(doUp);
         moveDownButton.setEnabled(doDown);
         moveUpButton.setBorder(doUp ? activeButtonBorder : inactiveButtonBorder);
         moveDownButton.setBorder(doDown ? activeButtonBorder : inactiveButtonBorder);
      }

      /*--------------------------------------------------------------------------------
       * Property Getters/Setters
       * ------------------------------------------------------------------------------*/
      public JFileChooser getJFileChooser() { return fileChooser; }

      /**
       * Swing does not pass the enabled state on to children, so each child is set explicitly.
       * Null checks cover the widgets absent in the current mode.
       */
      public void setEnabled(boolean enabled) // Enabling/Disabling control component
      {
         super.setEnabled(enabled);
         launchButton.setEnabled(enabled);
            clearButton.setEnabled(enabled);
         if (fileNameField != null) fileNameField.setEnabled(enabled);
         if (fileNamesList != null) fileNamesList.setEnabled(enabled);
         if (moveUpButton != null) moveUpButton.setEnabled(enabled);
         if (moveDownButton != null) moveDownButton.setEnabled(enabled);
         if (enabled && moveUpButton != null) valueChanged(null);
      }

      /**
       * The tooltip is copied to the path view so it shows over the text field or list, not just
       * the panel's edges.
       */
      public void setToolTipText(String val)  // Setting tooltip for the textfield and filenameslist
      {
         super.setToolTipText(val);
         if (fileNameField != null) fileNameField.setToolTipText(val);
         if (fileNamesList != null) fileNamesList.setToolTipText(val);
      }

      /*--------------------------------------------------------------------
       * Utilities
       *--------------------------------------------------------------------*/

      /**
        Maps a semi-colon separated string of file names into an array of Files.
       */
      File[] mapStringToFiles(String stringValue)
      {
         StringTokenizer splitter = new StringTokenizer(stringValue, ";");
         // StringTokenizer skips empty tokens. "a;;b" yields two files, and ";" yields an empty
         // array.
         int numFiles = splitter.countTokens();
         File[] result = new File[numFiles];
         for (int i = 0; i < numFiles && splitter.hasMoreTokens(); i++)
         {
            String path = splitter.nextToken();
            result[i] = fileChooser.getFileSystemView().createFileObject(path);
         }
         return result;
     }

   }

   /**
    A JList whose preferred, minimum and viewport widths are at least 300 pixels.
    */
   private static class MultiFileJList extends JList
   {
      /**
       * A floor of 300 pixels keeps the list wide when it is empty or holds only short paths.
       */
      public Dimension getPreferredSize()
      {
         Dimension sz = super.getPreferredSize();
         return new Dimension(Math.max(sz.width, 300), sz.height);
      }

      public Dimension getMinimumSize()
      {
         Dimension sz = super.getMinimumSize();
         return new Dimension(Math.max(sz.width, 300), sz.height);
      }

      public Dimension getPreferredScrollableViewportSize()
      {
         Dimension sz = super.getPreferredScrollableViewportSize();
         return new Dimension(Math.max(sz.width, 300), sz.height);
      }
   }
}
