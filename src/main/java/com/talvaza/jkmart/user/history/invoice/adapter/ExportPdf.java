/*
 * Builds an invoice as an A4 PDF with iText and then offers it to other apps through a send
 * intent. generatePdf shows a progress dialog that cannot be cancelled and runs createPdf on a new
 * worker thread. createPdf reads business details and user details from two SharedPreferences
 * files. It lays out nested PdfPTable grids for the header, the bill-to block, the item rows and
 * the totals, and writes them to a file under external storage. After the table is added, it posts
 * a UI-thread runnable that shows a toast and shares the file named in the pdffile field, with
 * CustomBorder and the LineDash classes drawing the separator lines on the totals rows.
 */
package com.talvaza.jkmart.user.history.invoice.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import com.talvaza.jkmart.R;
import com.talvaza.jkmart.toast.NGToast;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The context handed in must be an Activity, because createPdf casts it to post the share step to
 * the UI thread. The pdffile and cell fields are written during createPdf, and the UI runnable
 * reads pdffile afterwards. Two exports running at once on one instance would therefore overwrite
 * each other's state.
 */
public class ExportPdf {

    /**
     * Used for string and drawable resources, preferences, the dialog, the toast and starting the
     * share activity.
     */
    private Context mContext;
    /**
     * Built from the external storage root, then the app_name string, then the invoice string,
     * each followed by a slash.
     */
    private String storagePath;
    /**
     * File view of storagePath; it is the parent directory of pdffile.
     */
    private File pdfdir;
    /**
     * Assigned in createPdf before the writer opens it, and read later by the UI-thread runnable
     * that builds the share URI, so it must still point at the current run's file.
     */
    private File pdffile;
    /**
     * A scratch cell reused for every cell in createPdf. Each block assigns a fresh PdfPCell
     * before configuring it, so padding and borders never carry over from the previous cell.
     */
    private PdfPCell cell;
    /**
     * Logo built from the drawable's PNG bytes and scaled to 180 by 140 points.
     */
    private Image logoImage;

    /**
     * Only stores the context; no file or document work happens until generatePdf or createPdf is
     * called.
     */
    public ExportPdf(Context context) {
        mContext = context;
    }

    /**
     * Call this from the UI thread. ProgressDialog.show needs a thread with a Looper, while the
     * layout and file writing are moved to a worker so the UI keeps responding. The method returns
     * as soon as the thread has started.
     */
    public void generatePdf(String strInvNum, String strInvDate, List<SItem> invPrdList,
                            String strInvTotal, String strInvSubTotal, String strInvCoupon,
                            String strInvShipping, String strInvCashback
    ) throws FileNotFoundException, DocumentException {

        // The last two arguments make the dialog determinate and not cancelable, so the user
        // cannot dismiss it with back; it stays until pd.dismiss() runs on the worker.
        final ProgressDialog pd = ProgressDialog.show(mContext, mContext.getString(R.string.generating_pdf), mContext.getString(R.string.pls_wait), false, false);

        // The anonymous runnable captures the eight arguments, which Java requires to be
        // effectively final. It calls createPdf and then dismisses the dialog.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs the whole export on the worker thread. createPdf catches exceptions
                    // thrown while building and writing the document, so it usually returns here
                    // normally even if the file was not written.
                    createPdf(strInvNum, strInvDate, invPrdList, strInvTotal, strInvSubTotal, strInvCoupon,
                            strInvShipping, strInvCashback
                    );
                    // Reached only when createPdf returns without throwing.
                    pd.dismiss();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
        };
        // No handle to the thread is kept, so the caller cannot cancel or join the export.
        new Thread(runnable).start();
    }

    /**
     * Works synchronously on the calling thread; generatePdf is the wrapper that moves it off the
     * UI thread. Amounts arrive as preformatted strings and are printed as given, so no totals are
     * computed or checked against the item list. The isEmpty checks on coupon and cashback need
     * those two arguments to be non-null.
     */
    public void createPdf(String strInvNum, String strInvDate, List<SItem> invPrdList,
                          String strInvTotal, String strInvSubTotal, String strInvCoupon,
                          String strInvShipping, String strInvCashback
    ) throws FileNotFoundException, DocumentException {


        // BUSINESS INFORMATION
        SharedPreferences orgPreferences = mContext.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        // Missing keys fall back to "". An absent phone or email then prints only its label and a
        // trailing space, and an absent address prints an empty line.
        String strComEmail = orgPreferences.getString("email", "");
        String strComPhone = orgPreferences.getString("phone", "");
        String strComAddress = orgPreferences.getString("address", "");

        // Writing here needs external storage access; the path is passed to the File constructor
        // below as is.
        storagePath = Environment.getExternalStorageDirectory() + "/" + mContext.getString(R.string.app_name) + "/" + mContext.getString(R.string.invoice) + "/";
        pdfdir = new File(storagePath);

        // If the font asset cannot be loaded, the exception is printed and bf stays null, and
        // every Font below is built from that value.
        BaseFont bf = null;
        try {
            // IDENTITY_H with EMBEDDED puts the used glyphs into the file, so text looks the same
            // in any viewer and Unicode text in names or addresses can be shown.
            bf = BaseFont.createFont("assets/fonts/robotolight.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Separator color for the bottom borders of the logo and company cells; CustomBorder
        // builds the same color again for its lines.
        BaseColor bgColor = WebColors.getRGBColor("#e0e0e0");

        // A4 with a 10-point margin on each side leaves 575 of the page's 595 points for content.
        // The final table is later locked to 545 points, so it is narrower than that area.
        Document document = new Document(PageSize.A4, 10, 10, 10, 10);
        try {
            // Second-level precision keeps file names apart for repeated exports of the same
            // invoice number, except for two exports within the same second. Locale.getDefault
            // makes the month abbreviation and the AM/PM marker follow the device language.
            String dateFormat = "dd-MMM-yyyy hh:mm:ss a";
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Date todayDate = new Date();
            String currentDate = dateFormatter.format(todayDate);

            // The name is the invoice string, an underscore, the invoice number, an underscore,
            // the formatted timestamp and .pdf. The timestamp brings its spaces, dashes and colons
            // straight from the pattern into the name.
            pdffile = new File(pdfdir, mContext.getString(R.string.invoice) + "_" + strInvNum + "_" + currentDate + ".pdf");

            // The writer must be attached before open(). Opening the FileOutputStream creates or
            // truncates the file and throws FileNotFoundException if the directory does not exist,
            // which the outer catch prints.
            PdfWriter.getInstance(document, new FileOutputStream(pdffile));
            // Elements can be added only after open(); the close() in the finally block below
            // finishes and writes out the file.
            document.open();

            // Two equal columns for the top part: logo and company block on one row, then the
            // bill-to block and the invoice details.
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.setWidths(new float[]{50f, 50f});
            table.setSpacingBefore(0f);
            table.setSpacingAfter(0f);

            // header 0 start
            cell = new PdfPCell();
            // An empty cell spanning both columns, so the logo and company cells that follow form
            // their own row.
            cell.setColspan(2);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
            // header 0 end

            try {

                // font typeface start
                Font fHeader24 = new Font(bf, 24, Font.BOLD, BaseColor.BLACK);
                // Every font is built on bf. Sizes are in points, for example 24 bold for the
                // title, 18 bold for the app name and 11 normal for most values.
                Font fHeader18 = new Font(bf, 18, Font.BOLD, BaseColor.BLACK);
                Font fSubTitleBoldNormal = new Font(bf, 11, Font.BOLD, BaseColor.BLACK);
                Font fSubTitleNormalNormal = new Font(bf, 11, Font.NORMAL, BaseColor.BLACK);
                Font fSubTitleNormalNormal2 = new Font(bf, 10, Font.NORMAL, BaseColor.BLACK);
                Font fnormal = new Font(bf, 12, Font.BOLD, BaseColor.BLACK);
                Font fnormalGrey = new Font(bf, 12, Font.NORMAL, BaseColor.GRAY);
                Font fnoBold = new Font(bf, 11, Font.BOLD, BaseColor.BLACK);
                Font fnoBoldGrey = new Font(bf, 11, Font.NORMAL, BaseColor.GRAY);
                // font typeface end

                Bitmap myLogo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumbail);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the bytes.
                // Decoding the resource and re-encoding it produces a byte array that
                // Image.getInstance can read.
                myLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Paragraph pPar;
                // ByteArrayOutputStream.toByteArray never returns null, so the logo and company
                // cells are always added, and together they fill one row of the two-column table.
                if (byteArray != null) {
                    // adding image to document start
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.BOTTOM);
                    logoImage = Image.getInstance(byteArray);
                    // Fixed at 180 by 140 points whatever the drawable's own aspect ratio.
                    logoImage.scaleAbsolute(180, 140);
                    logoImage.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(logoImage);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    // A 0.001 border width, variable borders and only the BOTTOM side set together
                    // draw a hairline in the separator color under the cell.
                    cell.setBorderWidth(0.001f);
                    cell.setPaddingBottom(15f);
                    cell.setPaddingTop(+5f);
                    cell.setUseVariableBorders(true);
                    cell.setBorderColorBottom(bgColor);
                    table.addCell(cell);
                    // adding image to document end

                    // add company details start
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.BOTTOM);

                    // The upper-cased invoice string is the right-aligned title in the second
                    // column. The app name, address, phone and email lines follow it.
                    pPar = new Paragraph(mContext.getString(R.string.invoice).toUpperCase(), fHeader24);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pPar);


                    pPar = new Paragraph(mContext.getString(R.string.app_name), fHeader18);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    // setLeading(30f, 0) gives a fixed 30-point line height with no font-size
                    // multiple, leaving room under the 24-point title; later lines use 14 or 20
                    // points.
                    pPar.setLeading(30f, 0);
                    cell.addElement(pPar);


                    pPar = new Paragraph(strComAddress, fSubTitleNormalNormal);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    pPar.setLeading(14f, 0);
                    cell.addElement(pPar);


                    // The label string, a space, then the stored phone.
                    pPar = new Paragraph(mContext.getString(R.string.c_addr_4)+" "+strComPhone, fSubTitleNormalNormal);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    pPar.setLeading(20f, 0);
                    cell.addElement(pPar);


                    pPar = new Paragraph(mContext.getString(R.string.c_addr_6)+" "+strComEmail, fSubTitleNormalNormal);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    pPar.setLeading(14f, 0);
                    cell.addElement(pPar);

                    cell.setBorderWidth(0.001f);
                    cell.setPaddingBottom(10f);
                    cell.setUseVariableBorders(true);
                    cell.setBorderColorBottom(bgColor);
                    table.addCell(cell);
                    // add company details end
                }


                // add client start
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPaddingBottom(10f);
                cell.setPaddingTop(10f);

                // The bill-to block starts the next row in the left column. Its values come from a
                // different preferences file than the company details.
                pPar = new Paragraph(mContext.getString(R.string.bill_to), fnormalGrey);
                pPar.setAlignment(Element.ALIGN_LEFT);
                pPar.setSpacingBefore(0f);
                pPar.setSpacingAfter(0f);
                cell.addElement(pPar);

                // Reads the user_Name, user_Email and user_Mobile keys from App_Session; missing
                // keys print empty values instead of failing.
                SharedPreferences sharedpreferences = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                String strUserName = sharedpreferences.getString("user_Name", "");
                String strUserEmailID = sharedpreferences.getString("user_Email", "");
                String strUserPhoneNumber = sharedpreferences.getString("user_Mobile", "");

                pPar = new Paragraph(strUserName, fSubTitleBoldNormal);
                pPar.setAlignment(Element.ALIGN_LEFT);
                pPar.setLeading(14f, 0);
                pPar.setSpacingBefore(0f);
                cell.addElement(pPar);

                pPar = new Paragraph(mContext.getString(R.string.c_addr_4)+" "+strUserPhoneNumber, fSubTitleNormalNormal2);
                pPar.setAlignment(Element.ALIGN_LEFT);
                pPar.setLeading(20f, 0);
                cell.addElement(pPar);

                pPar = new Paragraph(mContext.getString(R.string.c_addr_6)+" "+strUserEmailID, fSubTitleNormalNormal2);
                pPar.setAlignment(Element.ALIGN_LEFT);
                pPar.setLeading(14f, 0);
                cell.addElement(pPar);

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPaddingBottom(10f);
                cell.setPaddingTop(10f);

                // A nested three-column grid with relative widths 20:50:30. A label spanning the
                // first two columns takes 70 percent, beside its value in the third column at 30
                // percent.
                PdfPTable clientTable = new PdfPTable(3);
                clientTable.setWidths(new float[]{20f, 50f, 30f});
                clientTable.setWidthPercentage(100);
                clientTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

                // invoice no. label start
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(2);

                // The label cell spans two of the three columns, so each label and value pair
                // fills exactly one row of the nested grid.
                Chunk c = new Chunk(mContext.getString(R.string.inv_no), fnoBold);

                pPar = new Paragraph();
                pPar.add(new Chunk(c));
                pPar.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pPar);
                cell.setPaddingTop(2f);
                cell.setPaddingBottom(2f);
                clientTable.addCell(cell);
                // invoice no. label end

                // invoice no. value start
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);

                // The value is the invoice string, "#" and the invoice number, left-aligned with
                // 10 points of left padding so it stands apart from the right-aligned label.
                Chunk cc = new Chunk(mContext.getString(R.string.invoice)+"#" + strInvNum, fSubTitleNormalNormal);

                pPar = new Paragraph();
                pPar.add(new Chunk(cc));
                pPar.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(pPar);
                cell.setPaddingTop(2f);
                cell.setPaddingLeft(10f);
                cell.setPaddingBottom(2f);
                clientTable.addCell(cell);
                // invoice no. value end


                // invoice date label start
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(2);

                Chunk cd = new Chunk(mContext.getString(R.string.inv_date), fnoBold);

                pPar = new Paragraph();
                pPar.add(new Chunk(cd));
                pPar.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pPar);
                cell.setPaddingTop(2f);
                cell.setPaddingBottom(2f);
                clientTable.addCell(cell);
                // invoice date label end

                // invoice date value start
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);

                // The invoice date is printed as passed in; it is not the creation timestamp used
                // in the file name.
                Chunk cdd = new Chunk(strInvDate, fSubTitleNormalNormal);

                pPar = new Paragraph();
                pPar.add(new Chunk(cdd));
                pPar.setAlignment(Element.ALIGN_LEFT);
                cell.addElement(pPar);
                cell.setPaddingTop(2f);
                cell.setPaddingLeft(10f);
                cell.setPaddingBottom(2f);
                clientTable.addCell(cell);
                // invoice date value end

                // add invoice details start
                cell = new PdfPCell();
                cell.setColspan(2);
                cell.setBorder(Rectangle.NO_BORDER);
                pPar = new Paragraph();
                cell.addElement(pPar);
                clientTable.addCell(cell);

                cell.addElement(clientTable);
                table.addCell(cell);
                // add invoice details end

                PdfPTable tableMain = new PdfPTable(1);
                // A one-column wrapper for the whole top table. It is placed in a cell spanning
                // all four columns of the item table, so the header and the items end up in one
                // table that is added to the document once.
                tableMain.setWidthPercentage(100);

                tableMain.setSpacingBefore(0f);
                tableMain.setSpacingAfter(0f);

                cell = new PdfPCell();
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(table);
                tableMain.addCell(cell);
                // The table variable is reassigned here; the earlier two-column table stays
                // reachable only through tableMain.
                table = new PdfPTable(4);
                // Relative widths 34:22:22:22 for item, quantity, price and amount. With the
                // 545-point locked width set later, that gives about 185 points for the item
                // column and about 120 for each of the others.
                table.setWidths(new float[]{34f, 22f, 22f, 22f});

                table.setSpacingBefore(0f);
                table.setSpacingAfter(0f);

                // header 2 start
                cell = new PdfPCell();
                // The first row spans all four columns and holds the header block, so the column
                // headings below start a new row.
                cell.setColspan(4);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(tableMain);
                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);

                // Cells filled with addElement use the paragraph's alignment, not the cell's
                // horizontal alignment. That is why each heading sets its own left, center or
                // right alignment on the Paragraph.
                pPar = new Paragraph(mContext.getString(R.string.i_item), fnormal);
                pPar.setAlignment(Element.ALIGN_LEFT);
                pPar.setLeading(30f, 0);
                cell.addElement(pPar);

                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                cell.setPaddingLeft(5f);

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);

                pPar = new Paragraph(mContext.getString(R.string.i_qty), fnormal);
                pPar.setLeading(30f, 0);
                pPar.setAlignment(Element.ALIGN_CENTER);
                cell.addElement(pPar);

                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);

                table.addCell(cell);

                cell = new PdfPCell();

                cell.setBorder(Rectangle.NO_BORDER);

                pPar = new Paragraph(mContext.getString(R.string.i_prc), fnormal);
                pPar.setLeading(30f, 0);
                pPar.setAlignment(Element.ALIGN_CENTER);
                cell.addElement(pPar);

                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);

                pPar = new Paragraph(mContext.getString(R.string.i_amt), fnormal);
                pPar.setLeading(30f, 0);
                pPar.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pPar);

                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPaddingBottom(10f);
                cell.setPaddingRight(5f);

                table.addCell(cell);
                // header 2 end

                for (SItem s : invPrdList) {
                    // Each list entry adds exactly four cells, so it forms one row: the getsKey
                    // value in bold, then the getsQty, getsPrice and getsAmount values. An empty
                    // list leaves only the heading row before the totals.
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);

                    pPar = new Paragraph(s.getsKey(), fnoBold);
                    pPar.setAlignment(Element.ALIGN_LEFT);
                    cell.addElement(pPar);

                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingLeft(5f);
                    cell.setPaddingBottom(10f);

                    table.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);

                    // Quantity, price and amount use the 11-point normal font, while the first
                    // column uses the 11-point bold font.
                    pPar = new Paragraph(s.getsQty(), fSubTitleNormalNormal);
                    pPar.setAlignment(Element.ALIGN_CENTER);
                    pPar.setLeading(14f, 0);
                    cell.addElement(pPar);

                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingLeft(5f);
                    cell.setPaddingBottom(10f);

                    table.addCell(cell);

                    cell = new PdfPCell();

                    cell.setBorder(Rectangle.NO_BORDER);

                    pPar = new Paragraph(s.getsPrice(), fSubTitleNormalNormal);
                    pPar.setAlignment(Element.ALIGN_CENTER);
                    cell.addElement(pPar);

                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingBottom(10f);

                    table.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);

                    pPar = new Paragraph(s.getsAmount(), fSubTitleNormalNormal);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pPar);

                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingBottom(10f);

                    table.addCell(cell);
                }


                // table 5 start

                // subtotal cost start
                SolidLine myLine = new SolidLine(R.color.light_gray);

                // Every totals row also fills exactly four columns, so the table never holds a
                // partial row. Here the label spans three columns and the value takes the fourth;
                // later rows use an empty two-column spacer, a label and a value.
                cell = new PdfPCell();
                cell.setColspan(3);
                cell.setBorder(Rectangle.NO_BORDER);
                // The arguments are ordered left, right, top, bottom, so myLine here draws only a
                // top line above the subtotal label and value.
                cell.setCellEvent(new CustomBorder(null, null, myLine, null));

                pPar = new Paragraph(mContext.getString(R.string.subtotal)+" : ", fnoBold);
                pPar.setLeading(14f, 0);
                pPar.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pPar);

                cell.setPaddingTop(10f);
                cell.setPaddingBottom(10f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setCellEvent(new CustomBorder(null, null, myLine, null));

                pPar = new Paragraph(strInvSubTotal, fSubTitleNormalNormal);
                pPar.setAlignment(Element.ALIGN_RIGHT);
                pPar.setLeading(14f, 0);
                cell.addElement(pPar);

                cell.setPaddingTop(10f);
                cell.setPaddingBottom(10f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table.addCell(cell);
                // subtotal cost end

                // coupon discount start
                if (!strInvCoupon.isEmpty() && !strInvCoupon.equalsIgnoreCase("0.0")
                        && !strInvCoupon.equalsIgnoreCase("0")
                        && !strInvCoupon.equalsIgnoreCase("0.00")
                ) {


                    // This row appears only when the coupon string is non-empty and is not exactly
                    // "0", "0.0" or "0.00". For example "5.00" adds the row and "0.00" skips it,
                    // while "0.000" would still be printed because only those three spellings are
                    // filtered.
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(2);

                    pPar = new Paragraph("", fnormal);
                    pPar.setLeading(14f, 0);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pPar);

                    cell.setPaddingTop(4f);
                    cell.setPaddingBottom(10f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                    table.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setCellEvent(new CustomBorder(null, null, myLine, null));

                    pPar = new Paragraph(mContext.getString(R.string.c_discount)+" : ", fnoBold);
                    pPar.setLeading(14f, 0);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pPar);

                    cell.setPaddingTop(10f);
                    cell.setPaddingBottom(10f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                    table.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setCellEvent(new CustomBorder(null, null, myLine, null));

                    pPar = new Paragraph(strInvCoupon, fSubTitleNormalNormal);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    pPar.setLeading(14f, 0);
                    cell.addElement(pPar);

                    cell.setPaddingTop(10f);
                    cell.setPaddingBottom(10f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                    table.addCell(cell);

                }
                // coupon discount end

                cell = new PdfPCell();
                // The shipping row is always added, even when the shipping string is empty or
                // zero, unlike the coupon and cashback rows.
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(2);

                pPar = new Paragraph("", fnormal);
                pPar.setLeading(14f, 0);
                pPar.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pPar);

                cell.setPaddingTop(4f);
                cell.setPaddingBottom(10f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setCellEvent(new CustomBorder(null, null, myLine, null));

                pPar = new Paragraph(mContext.getString(R.string.s_charge)+" : ", fnoBold);
                pPar.setLeading(14f, 0);
                pPar.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pPar);

                cell.setPaddingTop(10f);
                cell.setPaddingBottom(10f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setCellEvent(new CustomBorder(null, null, myLine, null));

                pPar = new Paragraph(strInvShipping, fSubTitleNormalNormal);
                pPar.setAlignment(Element.ALIGN_RIGHT);
                pPar.setLeading(14f, 0);
                cell.addElement(pPar);

                cell.setPaddingTop(10f);
                cell.setPaddingBottom(10f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table.addCell(cell);

                // cashback discount start
                if (!strInvCashback.isEmpty() && !strInvCashback.equalsIgnoreCase("0.0")
                        && !strInvCashback.equalsIgnoreCase("0")
                        && !strInvCashback.equalsIgnoreCase("0.00")
                ) {

                    // The same filter as the coupon row, applied to the cashback string.
                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setColspan(2);

                    pPar = new Paragraph("", fnormal);
                    pPar.setLeading(14f, 0);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pPar);

                    cell.setPaddingTop(4f);
                    cell.setPaddingBottom(10f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                    table.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setCellEvent(new CustomBorder(null, null, myLine, null));

                    pPar = new Paragraph(mContext.getString(R.string.cback_discount)+" : ", fnoBold);
                    pPar.setLeading(14f, 0);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    cell.addElement(pPar);

                    cell.setPaddingTop(10f);
                    cell.setPaddingBottom(10f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                    table.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setCellEvent(new CustomBorder(null, null, myLine, null));

                    pPar = new Paragraph(strInvCashback, fSubTitleNormalNormal);
                    pPar.setAlignment(Element.ALIGN_RIGHT);
                    pPar.setLeading(14f, 0);
                    cell.addElement(pPar);

                    cell.setPaddingTop(10f);
                    cell.setPaddingBottom(10f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                    table.addCell(cell);

                }


                // The two-column spacer plus the label and the value keep the total-payable row at
                // four columns.
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(2);

                pPar = new Paragraph("", fnormal);
                pPar.setLeading(14f, 0);
                pPar.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pPar);

                cell.setPaddingTop(4f);
                cell.setPaddingBottom(10f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                // Both top and bottom lines are set, so the total-payable label and value sit
                // between two separator lines.
                cell.setCellEvent(new CustomBorder(null, null, myLine, myLine));

                pPar = new Paragraph(mContext.getString(R.string.t_payable)+" : ", fnormal);
                pPar.setLeading(14f, 0);
                pPar.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pPar);

                cell.setPaddingTop(4f);
                cell.setPaddingBottom(10f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table.addCell(cell);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setCellEvent(new CustomBorder(null, null, myLine, myLine));

                pPar = new Paragraph(strInvTotal, fSubTitleNormalNormal);
                pPar.setLeading(14f, 0);
                pPar.setAlignment(Element.ALIGN_RIGHT);
                cell.addElement(pPar);

                cell.setPaddingTop(4f);
                cell.setPaddingBottom(10f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table.addCell(cell);

                // A spacer spanning all four columns adds 10 points of top padding below the
                // total.
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setColspan(4);

                pPar = new Paragraph("", fSubTitleNormalNormal);
                pPar.setAlignment(Element.ALIGN_LEFT);
                pPar.setLeading(14f, 0);
                cell.addElement(pPar);

                cell.setPaddingTop(10f);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                table.addCell(cell);
                // table 5 end

                table.setTotalWidth(PageSize.A4.getWidth() - 50);
                // Locking the width makes iText use the 545-point total width (the 595-point A4
                // width minus 50) instead of a page percentage, and the relative column widths are
                // scaled to it.
                table.setLockedWidth(true);

                // Adding the table lays it out on the page and fires the CustomBorder events;
                // document.close() in the finally block completes the file.
                document.add(table);

                // Show the success message and share the created file.
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    // Runs on the main thread, where the toast and startActivity belong. It reads
                    // pdffile from the field set earlier in createPdf.
                    @Override
                    public void run() {
                        NGToast nGToast = NGToast.makeText(mContext, mContext.getString(R.string.s_inv), NGToast.LENGTH_LONG, 1);
                        nGToast.show();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Replaces the VM policy with an empty one, which turns off every VM-level
                        // StrictMode check for the process, not only file URI exposure.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());


                        try {

                            String fileName = pdffile.getPath();
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("application/pdf");
                            // From N on, the file is shared as a FileProvider content URI with
                            // read permission granted to the receiver. The authority must match a
                            // provider declared in the manifest whose paths cover the export
                            // directory, or getUriForFile throws IllegalArgumentException.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, "com.talvaza.jkmart" + ".fileProvider", pdffile));
                            } else {
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
                            }

                            share.putExtra(Intent.EXTRA_SUBJECT, "Invoice");
                            // From KitKat on, the intent is started directly and the system
                            // resolves the receiving app; older versions wrap it in a chooser
                            // titled "Share File". If no app can take the intent, the
                            // ActivityNotFoundException is caught and nothing is shown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mContext.startActivity(share);
                            } else {
                                mContext.startActivity(Intent.createChooser(share, "Share File"));
                            }

                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });

            } catch (DocumentException de) {
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the layout succeeded, so the document opened above is always
                // closed along with the writer's output stream.
                document.close();
            }

        } catch (Exception e) {
            // Catches failures from file creation, writer setup and the layout. They are printed
            // and createPdf returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Draws a solid stroke: the one-argument setLineDash writes an empty dash array with unitsOn
     * as the phase, so the line stays continuous whatever value is passed.
     */
    class SolidLine implements LineDash {
        int unitsOn;

        /**
         * The argument is kept only as that phase; the stroke color comes from CustomBorder.
         */
        public SolidLine(int c) {
            unitsOn = c;
        }

        public void applyLineDash(PdfContentByte cb) {
            cb.setLineDash(unitsOn);
        }
    }

    /**
     * setLineDash(3f, 3f) sets a dash length of 3 with a phase of 3, so dashes and gaps are each 3
     * units long.
     */
    class DashedLine implements LineDash {
        public void applyLineDash(PdfContentByte cb) {
            cb.setLineDash(3f, 3f);
        }
    }

    /**
     * Sets the dash pattern for one border side. CustomBorder calls it between saveState and
     * restoreState, so the pattern does not leak into other drawing.
     */
    interface LineDash {
        void applyLineDash(PdfContentByte canvas);
    }

    /**
     * Round caps on zero-length dashes spaced 4 units apart turn the stroke into a row of dots,
     * with 2 as the phase.
     */
    class DottedLine implements LineDash {
        public void applyLineDash(PdfContentByte cb) {
            cb.setLineCap(PdfContentByte.LINE_CAP_ROUND);
            cb.setLineDash(0, 4f, 2f);
        }
    }

    /**
     * iText calls cellLayout after placing each cell this event is attached to. Sides passed as
     * null are skipped, so only the given sides get a line.
     */
    private class CustomBorder implements PdfPCellEvent {
        protected LineDash left;
        protected LineDash right;
        protected LineDash top;
        protected LineDash bottom;

        /**
         * The totals rows pass only top, or top and bottom, and leave left and right null.
         */
        public CustomBorder(LineDash left, LineDash right, LineDash top, LineDash bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        public void cellLayout(PdfPCell cell, Rectangle rect, PdfContentByte[] canvas) {
            // LINECANVAS is drawn after the cell backgrounds and before the cell text, so lines
            // cover backgrounds but not text.
            PdfContentByte cb = canvas[PdfPTable.LINECANVAS];
            // The same #e0e0e0 color as the header borders, rebuilt on each call.
            BaseColor bgColor = WebColors.getRGBColor("#e0e0e0");

            // Each side saves and restores the graphics state, so its color and dash pattern end
            // with its own stroke. The lines follow the rectangle iText passes for the cell; the
            // top one runs from the right corner to the left.
            if (top != null) {
                cb.saveState();
                cb.setColorFill(bgColor);
                cb.setColorStroke(bgColor);
                top.applyLineDash(cb);
                cb.moveTo(rect.getRight(), rect.getTop());
                cb.lineTo(rect.getLeft(), rect.getTop());
                cb.stroke();
                cb.restoreState();
            }

            if (bottom != null) {
                cb.saveState();
                cb.setColorFill(bgColor);
                cb.setColorStroke(bgColor);
                bottom.applyLineDash(cb);
                cb.moveTo(rect.getRight(), rect.getBottom());
                cb.lineTo(rect.getLeft(), rect.getBottom());
                cb.stroke();
                cb.restoreState();
            }

            if (right != null) {
                cb.saveState();
                cb.setColorFill(bgColor);
                cb.setColorStroke(bgColor);
                right.applyLineDash(cb);
                cb.moveTo(rect.getRight(), rect.getTop());
                cb.lineTo(rect.getRight(), rect.getBottom());
                cb.stroke();
                cb.restoreState();
            }

            // Here the dash is applied before the colors, unlike the other sides. The order makes
            // no difference, because both are set before stroke() runs.
            if (left != null) {
                cb.saveState();
                left.applyLineDash(cb);
                cb.setColorFill(bgColor);
                cb.setColorStroke(bgColor);
                cb.moveTo(rect.getLeft(), rect.getTop());
                cb.lineTo(rect.getLeft(), rect.getBottom());
                cb.stroke();
                cb.restoreState();
            }
        }
    }
}
