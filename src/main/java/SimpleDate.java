/*
 * Holds a year, month and day, which can be set from numbers, parsed from a string laid out as the
 * one toString builds, or loaded with today's date. isOver_dec moves the stored date back by some
 * days and checks whether that falls before now.
 */
import java.util.Calendar;

class SimpleDate{

  private int year;
  private int month;
  private int day;

  SimpleDate(){
    year=0;
    month=0;
    day=0;
  }

  SimpleDate(int year, int month, int day){
    this.year=year;
    this.month=month;
    this.day=day;
  }

  SimpleDate(String ds){
    String part;
    // A null string parses to all zeros, which isEmpty reports as empty.
    if(ds==null) ds="0000-00-00";
    try{
      // Fields are read at fixed positions; a string too short for a field gives zero for it,
      // while non-digits there make parseInt throw.
      part=ds.substring(0,4);
    }catch(IndexOutOfBoundsException e){
      part="0000";
    }
    year=Integer.parseInt(part);
    try{
      part=ds.substring(5,7);
    }catch(IndexOutOfBoundsException e){
      part="00";
    }
    month=Integer.parseInt(part);
    try{
      part=ds.substring(8,10);
    }catch(IndexOutOfBoundsException e){
      part="00";
    }
    day=Integer.parseInt(part);
  }

  public void makeNow(){
    Calendar c=Calendar.getInstance();
    year=c.get(Calendar.YEAR);
    //Calendar months are zero based, ours start with 1
    month=c.get(Calendar.MONTH)+1;
    day=c.get(Calendar.DAY_OF_MONTH);
  }

  public boolean isEmpty(){
    return (year==0 && month==0 && day==0);
  }

  public boolean isOver_dec(int days){
    Calendar c=Calendar.getInstance();
    c.set(year, month-1, day);
    //forces the calendar fields to be recomputed
    c.getTime();
    // For example, days of 3 moves the date three days earlier before the comparison.
    c.add(Calendar.DATE,-days);
    return(c.before(Calendar.getInstance()));
  }

  public String toString(){
    StringBuffer s=new StringBuffer();
    if(year<1000) s.append("000");
    s.append(year+"-");
    // A one-digit month or day gets a leading zero, so the fields stay where the string
    // constructor reads them.
    if(month<10) s.append("0");
    s.append(month+"-");
    if(day<10) s.append("0");
    s.append(day);
    return s.toString();
  }

}
