package modelobjects.framework.model;

import java.util.HashMap;

/**
 * The ModelAspectId identifies a piece of data, associated or embedded
 * in a ModelObject.
 * This could be the value denoted by a 'double pricePerUnit' property
 * in the JavaBeans model, or it could be just an embedded data piece
 * which is non-Java Bean, like another Map, or a 'long totalTax', or
 * an 'Invoice Printing Date'.<br><br>
 * A ModelAspectId is uniquely identified by its name.
 *
 */
public class ModelAspectId
{
  private final String name;

  /**
   * There is one instance per name. equals is not overridden, so ids compare and hash by identity,
   * which forName keeps correct.
   */
  private static HashMap idTable;

  /*
   * Class initializer.
   */
  static
  {
    idTable = new HashMap();
  }

  /**
   * Return the ModelAspectId associated with name.
   *
   * @param name name for which aspect is demanded
   * @return id for name
   */
  public static ModelAspectId  forName( String name )
  {
    ModelAspectId aspectId = (ModelAspectId)idTable.get( name );
    if ( null == aspectId )
    {
      // The first lookup takes no lock. The synchronized recheck ensures that concurrent first
      // calls for one name get the same instance.
      aspectId = getIdInternal( name );
    }
    return aspectId;
  }


  /**
   * Get the name associated to this id.
   *
   * @return name identified by this instance
   */
  public String  getName()
  {
    return this.name;
  }


  public String   toString()
  {
    return this.name;
  }


  private static synchronized ModelAspectId  getIdInternal( String name )
  {
    ModelAspectId aspectId = (ModelAspectId)idTable.get( name );
    if ( null == aspectId )
    {
      aspectId = new ModelAspectId( name );
      idTable.put( name, aspectId );
    }
    return aspectId;
  }


  /**
   * Private so that forName is the only way to create an id.
   */
  private ModelAspectId( String name )
  {
    this.name = name;
  }
}
