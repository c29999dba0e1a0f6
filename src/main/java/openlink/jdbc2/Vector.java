/*
 * Growable object list backed by elementData, with elementCount live entries at the front and
 * spare slots beyond them. All growth goes through ensureCapacityHelper, which adds
 * capacityIncrement when it is positive and otherwise doubles, never going below the size
 * requested. Removals shift later entries left and null the vacated slot so it keeps no reference.
 * Only clone is synchronized; the other methods take no lock.
 */
package openlink.jdbc2;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class Vector implements Cloneable
{
  private Object[] elementData;
  private int elementCount;
  private int capacityIncrement;

  public Vector()
  {
    this(10);
  }

  public Vector(int initialCapacity)
  {
    this(initialCapacity, 0);
  }

  public Vector(int initialCapacity, int capacityIncrement)
  {
    if (initialCapacity < 0)
      throw new IllegalArgumentException("Illegal Capacity: "+initialCapacity);
    this.elementData = new Object[initialCapacity];
    this.capacityIncrement = capacityIncrement;
  }

  public void add(int index, Object element)
  {
    // An index equal to elementCount is allowed and appends at the end.
    if (index >= elementCount+1)
      throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);

    ensureCapacityHelper(elementCount+1);
    // Shifts entries from index onward one slot right; for index 3 with 5 entries, elements 3 and
    // 4 move to slots 4 and 5.
    System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
    elementData[index] = element;
    elementCount++;
  }

  public boolean add(Object o)
  {
    ensureCapacityHelper(elementCount+1);
    elementData[elementCount++] = o;
    return true;
  }

  public final void addVector(Vector vector)
  {
    int newcount = elementCount + vector.size();

    if (newcount > elementData.length)
      ensureCapacityHelper(newcount);
    // Copies straight from the other vector's backing array, limited to its size, so its spare
    // slots are not copied.
    System.arraycopy(vector.getArray(), 0, elementData, elementCount, vector.size());
    elementCount = newcount;
  }

  public int capacity()
  {
    return elementData.length;
  }

  public void clear()
  {
    for (int i=0; i < elementCount; i++)
      elementData[i] = null;

    elementCount = 0;
  }

  public synchronized Object clone()
  {
    try
    {
      Vector v = (Vector)super.clone();
      // The clone's array is sized to elementCount, so it starts with no spare capacity and grows
      // on its first add.
      v.elementData = new Object[elementCount];
      System.arraycopy(elementData, 0, v.elementData, 0, elementCount);
      return v;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError();
    }
  }

  public void copyInto(Object[] anArray)
  {
    // anArray must have at least elementCount slots.
    System.arraycopy(elementData, 0, anArray, 0, elementCount);
  }

  public Enumeration elements()
  {
    return new Enumeration()
    {
      // The enumeration reads the live fields on each call, so adds or removals made while
      // enumerating change what it returns.
      int count = 0;

      public boolean hasMoreElements()
      {
        return count < elementCount;
      }

      public Object nextElement()
      {
        if (count < elementCount) {
          return elementData[count++];
        }
        throw new NoSuchElementException("Vector Enumeration");
      }
    };
  }

  public void ensureCapacity(int minCapacity)
  {
    ensureCapacityHelper(minCapacity);
  }

  private void ensureCapacityHelper(int minCapacity)
  {
    int oldCapacity = elementData.length;
    if (minCapacity > oldCapacity)
    {
      Object[] oldData = elementData;
      int newCapacity = (capacityIncrement > 0) ?
      (oldCapacity + capacityIncrement) : (oldCapacity * 2);
      if (newCapacity < minCapacity)
        newCapacity = minCapacity;
      elementData = new Object[newCapacity];
      System.arraycopy(oldData, 0, elementData, 0, elementCount);
    }
  }

  public Object first()
  {
    if (elementCount == 0)
      throw new NoSuchElementException();
    return elementData[0];
  }

  public Object get(int index)
  {
    if (index >= elementCount)
      throw new ArrayIndexOutOfBoundsException(index);
    return elementData[index];
  }

  private Object[] getArray()
  {
    return elementData;
  }

  public int indexOf(Object o, int index)
  {
    if (o == null)
    {
      for (int i = index ; i < elementCount ; i++)
      if (elementData[i]==null)
        return i;
    }
    else
    {
      for (int i = index ; i < elementCount ; i++)
      if (o.equals(elementData[i]))
        return i;
    }
    return -1;
  }

  public boolean isEmpty()
  {
    return elementCount == 0;
  }

  public Object last()
  {
    if (elementCount == 0)
      throw new NoSuchElementException();
    return elementData[elementCount-1];
  }

  public void remove(int index)
  {
    if (index >= elementCount)
      throw new ArrayIndexOutOfBoundsException(index);
    // j is the number of entries after index that must move down one place.
    int j = elementCount - index - 1;
    if (j > 0)
      System.arraycopy(elementData, index + 1, elementData, index, j);
    elementCount--;
    elementData[elementCount] = null;
  }

  public boolean remove(Object o)
  {
    // Removes only the first match, found with equals, or with == when o is null.
    int index = indexOf(o, 0);

    if (index >= 0)
    {
      removeElementAt(index);
      return true;
    }
    return false;
  }

  public void removeElementAt(int index)
  {
    if (index >= elementCount)
      throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
    else
    if (index < 0)
      throw new ArrayIndexOutOfBoundsException(index);

    int j = elementCount - index - 1;
    if (j > 0)
    System.arraycopy(elementData, index + 1, elementData, index, j);
    elementCount--;
    elementData[elementCount] = null;
  }

  public void set(int index, Object element)
  {
    if (index >= elementCount)
      throw new ArrayIndexOutOfBoundsException(index);
    elementData[index] = element;
  }

  public void setSize(int newSize)
  {
    // Shrinking nulls the dropped slots. On growth the new slots read as null, because every
    // removal and shrink nulls the slots it vacates.
    if (newSize <= elementCount)
      for (int i=newSize; i<elementCount; i++)
        elementData[i] = null;
    else
      ensureCapacityHelper(newSize);
    elementCount = newSize;
  }

  public int size()
  {
    return elementCount;
  }

  public Object[] toArray()
  {
    Object[] newData = new Object[elementCount];
    System.arraycopy(elementData, 0, newData, 0, elementCount);
    return newData;
  }

  public void trimToSize()
  {
    int oldCapacity = elementData.length;
    // Reallocates only when there is spare capacity; after that, the next add must grow the array.
    if (elementCount < oldCapacity)
    {
      Object[] oldData = elementData;
      elementData = new Object[elementCount];
      System.arraycopy(oldData, 0, elementData, 0, elementCount);
    }
  }
}
