/*
 * Implements both directions of OrigiCipIdConverter by hand. Each direction returns null for null
 * input; otherwise it copies the same five fields (orgiData, cipData, updateDate,
 * cipConvtSuccFlag, isIdConverted) into a new object. Because the field sets match, a model passed
 * through entity2doc and then doc2model keeps all five values. Fields outside these five are
 * neither read nor written.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.OrigiCipIdDoc;
import cn.belrilia.es.model.OrigiCipIdModel;

import org.springframework.stereotype.Component;

@Component
public class OrigiCipIdConverterImpl implements OrigiCipIdConverter {

    @Override
    public OrigiCipIdDoc entity2doc(OrigiCipIdModel para) {
        if ( para == null ) {
            return null;
        }

        OrigiCipIdDoc origiCipIdDoc = new OrigiCipIdDoc();
        origiCipIdDoc.setOrgiData( para.getOrgiData() );
        origiCipIdDoc.setCipData( para.getCipData() );
        origiCipIdDoc.setUpdateDate( para.getUpdateDate() );
        origiCipIdDoc.setCipConvtSuccFlag( para.getCipConvtSuccFlag() );
        origiCipIdDoc.setIsIdConverted( para.getIsIdConverted() );

        return origiCipIdDoc;
    }

    @Override
    public OrigiCipIdModel doc2model(OrigiCipIdDoc para) {
        if ( para == null ) {
            return null;
        }

        OrigiCipIdModel origiCipIdModel = new OrigiCipIdModel();
        origiCipIdModel.setOrgiData( para.getOrgiData() );
        origiCipIdModel.setCipData( para.getCipData() );
        origiCipIdModel.setUpdateDate( para.getUpdateDate() );
        origiCipIdModel.setCipConvtSuccFlag( para.getCipConvtSuccFlag() );
        origiCipIdModel.setIsIdConverted( para.getIsIdConverted() );

        return origiCipIdModel;
    }
}
